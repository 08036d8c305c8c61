/*
 * Drives a list of accompaniment playlist groups. It reads its setup from intent extras, asks the
 * model to load, create and delete groups, and turns the model's callbacks into adapter,
 * empty-view, header and count updates on the view. The activity result launcher is registered in
 * onIViewCreated, before any detail or edit screen is opened. Results from those screens return
 * through it and patch single rows. currentRefreshing and currentPagerResume are shared by the
 * request, callback and lifecycle methods. notifyRefreshState reads both and reports the refresh
 * state, either as a fragment result to the host activity or to a parent IRefreshBindParent.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongTemporary
import com.pelnoren.chunk.controller.activity.users.accompany.group.detail.AccompanyGroupDetailActivity
import com.pelnoren.chunk.controller.activity.users.accompany.group.edit.AccompanyGroupEditActivity
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.room.MicQueueUserEntity
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity
import com.pelnoren.chunk.model.user.UserAccompanyGroupEntity
import com.pelnoren.party.R

import java.io.Serializable

import org.json.JSONObject

class AccompanyGroupPresenter : AccompanyGroupContract.IPresenter(), AccompanyGroupContract.IModel.IRequestListener {

    /**
     * Read from the "form_user_home" extra. It switches the refresh-view UI on creation and is
     * passed to every loading call.
     */
    private var isFromUserHome = false


    /**
     * In share mode the create button is hidden, and the adapter type and empty view are chosen
     * with this flag.
     */
    private var isShareAccompany: Boolean = false
    /**
     * Stays null if the view's fragment had no activity at creation. Detail and edit screens are
     * then opened with a null launcher.
     */
    private var mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Defaults to true when the "key_1" extra is absent. It picks which channel notifyRefreshState
     * reports through.
     */
    private var needMsgToAct: Boolean = false
    /**
     * True from the start of a first-page request until its success or failure callback.
     */
    private var currentRefreshing: Boolean = false
    /**fragment是否处于 onResume的生命周期*/
    private var currentPagerResume: Boolean = false

    /**
     * Compared with the logged-in user id to choose between the own and other-user empty views and
     * to decide whether to show the create button.
     */
    private var userId: String? = null
    private var accompanyGroupEnum: AccompanyGroupEnum = AccompanyGroupEnum.COLLECT_ACCOMPANY
    private var accompanyOperateEnum: AccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC
    private var replaceSong: MicQueueUserEntity? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        checkIntent(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        checkIntent(intent)
    }

    /**
     * A null intent leaves every field unchanged. Otherwise, fields read without a hasExtra check
     * are reset when their extra is missing: userId and replaceSong become null, the share and
     * home flags become false, and needMsgToAct becomes true. Only the two enums keep their
     * previous value.
     */
    private fun checkIntent(intent: Intent?) {
        intent?.apply {
            userId = getStringExtra("userId")
            if (hasExtra("accompany_group_type")) {
                // The extra must hold an AccompanyGroupEnum, because this hard cast throws on any
                // other value.
                accompanyGroupEnum = getSerializableExtra("accompany_group_type") as AccompanyGroupEnum
            }
            if (hasExtra("accompany_operate")) {
                accompanyOperateEnum = AccompanyOperateEnum.check(getIntExtra("accompany_operate", 0))
            }
            isShareAccompany = getBooleanExtra("is_share_accompany", false)
            replaceSong = getParcelableExtraCompat("song_bean", MicQueueUserEntity::class.java)
            isFromUserHome = getBooleanExtra("form_user_home", false)
            needMsgToAct = getBooleanExtra("key_1", true)
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registration has to happen here, while the fragment is being created.
        // registerForActivityResult throws once the fragment has reached STARTED.
        initActivityLauncher()
        mModel.setCallback(this)
        if (isFromUserHome) {
            mView?.onReceivedChangeRefreshViewUi()
        }
        // Runs once per creation, so a later new intent that changes the type does not re-run this
        // adapter setup.
        mView?.receiveChangeAdapterType(isShareAccompany, accompanyGroupEnum.type)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        // While paused, notifyRefreshState returns early, so refresh changes are not reported.
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        mView?.also {
            if (it.isNeedRequestData(accompanyGroupEnum, accompanyOperateEnum)) {
                // Always reloads from offset 0, which marks the list as refreshing.
                requestAccompanyGroup(it.isShowLoading(), 0L)
                // The create button is shown only when the list belongs to the logged-in user,
                // share mode is off and the type is not collected-from-others.
                it.onReceivedShowCreateBtn(BaseUserConfig.ins().getUserId() == userId && !isShareAccompany && !accompanyGroupEnum.type.equals(AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY.type))
            }
        }
        // The flag is set after the request. On resume, the notifyRefreshState call inside
        // requestAccompanyGroup may return early, and the call on the next line then reports the
        // refreshing state.
        currentPagerResume = true
        notifyRefreshState()
    }

    override fun requestAccompanyGroup(needLoading: Boolean, offsetTime: Long) {
        // Only a first-page request (offset 0) toggles the refresh state; load-more offsets leave
        // it alone.
        if (offsetTime == 0L) {
            currentRefreshing = true
            notifyRefreshState()
        }
        mView?.also {
            it.onProvideViewInstance().activity?.apply {
                // Collected-from-others groups use a separate model call that takes no userId or
                // type.
                if (accompanyGroupEnum.type.equals(AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY.type)) {
                   mModel.requestCollectAccompanyGroup(this,offsetTime)
                } else {
                    mModel.requestAccompanyGroup(this, this@AccompanyGroupPresenter.userId, accompanyGroupEnum.type, offsetTime)
                }
            }
            if (needLoading) {
                it.onReceivedShowLoading(isFromUserHome)
            }
        }
    }

    override fun requestCreateAccompanyGroup(groupName: String) {
        mView?.also {
            it.onProvideViewInstance().activity?.apply {
                mModel.requestCreateAccompanyGroup(this, groupName, accompanyGroupEnum.type)
            }
        }
    }

    override fun openAccompanyGroupDetail(isDeleted: Boolean, playlistId: String?) {
        mView?.also {
            it.onProvideViewInstance().activity?.apply {
                if (isDeleted) {
                    // Deletion waits for the dialog's delete button. The model then answers
                    // through onDeleteAccompanyGroupSuccess or onDeleteAccompanyGroupFail.
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, this, R.string.accompany_group_remove_group_hint, R.string.delete, {
                        mModel.deleteAccompanyGroup(this, playlistId)
                    }, R.string.cancel, null).show()
                } else {
                    // Passing the launcher routes the detail screen's result back into the
                    // callback built in initActivityLauncher.
                    AccompanyGroupDetailActivity.open(this, playlistId, accompanyGroupEnum, accompanyOperateEnum, replaceSong, mStartActivityLauncher)
                }
            }
        }
    }

    override fun shareAccompanyGroup(data: UserAccompanyGroupEntity?) {
        mView?.also {
            it.onProvideViewInstance().activity?.apply {
                // A null entity opens nothing.
                data?.also {
                    val shareIntent = Intent(this, NewShareActivity::class.java)
                    shareIntent.putExtra("share_index", 21)
                    shareIntent.putExtra("type", accompanyGroupEnum.type)
                    shareIntent.putExtra("id", it.playlistId)
                    shareIntent.putExtra("name", it.name)
                    shareIntent.putExtra("cover", it.cover)
                    // The casts to Serializable? select the Serializable putExtra overload for
                    // these nullable numbers. collectNum is narrowed from Long to Int first.
                    shareIntent.putExtra("beat_num", it.beatNum as Serializable?)
                    shareIntent.putExtra("collect_beat_num", it.collectNum?.toInt() as Serializable?)
                    // When the entity carries no owner, the logged-in user's nickname and portrait
                    // are shared instead.
                    it.user?.also { u ->
                        shareIntent.putExtra("user_nickname", u.nickname)
                        shareIntent.putExtra("user_avatar", u.portrait)
                    } ?: let {
                        shareIntent.putExtra("user_nickname", BaseUserConfig.ins().getUserNickname())
                        shareIntent.putExtra("user_avatar", BaseUserConfig.ins().getUserPortrait())
                    }
                    mView?.onReceivedOpenActivityInstructions(shareIntent, false)
                }
            }
        }
    }

    override fun notifySingleAdapter(playlistId: String?, cover: String?, name: String?, count: Int,collectNum:Long, status: Int) {
        mView?.onReceivedNotifySingleAdapter(playlistId, cover, name, count,collectNum, status)
    }

    /**
     * The count is lowered by one before the row is removed, with no floor. For example,
     * playlistNum 3 becomes 2. A true result from the removal keeps the success UI; false shows
     * the empty view and hides the header. A null id changes nothing.
     */
    override fun removeSingleAdapter(playlistId: String?) {
        mView?.also {
            playlistId?.also {
                var num = mView.playlistNum
                num--
                if (mView.onReceivedRemoveSingleAdapter(playlistId)) {
                    mView.onReceivedShowSuccess()
                } else {
                    mView.onReceivedShowEmpty(isShareAccompany, accompanyGroupEnum.type)
                    mView.onReceivedShowHead(false)
                }
                mView.onReceivedAdapterNotifyNum(num)
                mView.playlistNum = num
            }
        }
    }

    override fun setReplaceSong(userEntity: MicQueueUserEntity?) {
        replaceSong = userEntity
    }

    override fun showCreateAccompanyGroupDialog() {
        mView?.also {
            it.onReceivedShowCreateAccompanyGroupDialog()
        }
    }

    /**
     * Clears the refresh state first. Then it decides between the empty UI and the list UI, and
     * sets or appends rows.
     */
    override fun onRequestAccompanyGroupSuccess(playlists: MutableList<UserAccompanyGroupEntity>?, playlistNum: Int, isLoadMore: Boolean) {
        mView?.also {
            currentRefreshing = false
            notifyRefreshState()
            // An empty load-more page does not reach this branch. It takes the else branch, which
            // shows the success UI and header but leaves the adapter unchanged.
            if (CollectionUtils.isEmpty(playlists) && !isLoadMore) {
                //无数据 并且 当前列表为空数据 则展示空视图
                if (BaseUserConfig.ins().getUserId() == userId) {
                    //自己的歌单
                    it.onReceivedShowEmpty(isShareAccompany,accompanyGroupEnum.type)
                } else {
                    //别人的歌单
                    it.onReceivedShowOtherUserEmpty()
                }
                //无数据隐藏头部
                it.onReceivedShowHead(false)
            } else {
                //有数据 则展示有数据UI
                it.onReceivedShowSuccess()
                if (!CollectionUtils.isEmpty(playlists)) {
                    if (!isLoadMore) {
                        it.onReceivedAdapterSetData(playlists ?: mutableListOf())
                    } else {
                        it.onReceivedAdapterAddData(playlists ?: mutableListOf())
                    }
                }
                it.onReceivedShowHead(true)
            }
            // True only when a load-more page comes back empty. For example, isLoadMore true with
            // an empty list gives true, while a first page gives false.
            val hasMore = isLoadMore && CollectionUtils.isEmpty(playlists)
            it.onReceivedRefreshDataComplete(hasMore)

            //刷新完成 数据置为最新
            if (!isLoadMore) {
                // The total is replaced only on a first page, so load-more pages keep the existing
                // count.
                it.playlistNum = playlistNum
                it.onReceivedAdapterNotifyNum(playlistNum)
            }
        }
    }

    override fun onRequestAccompanyGroupFail(errno: Int, errMsg: String?) {
        mView?.also {
            currentRefreshing = false
            notifyRefreshState()
            // The fail view appears only when the adapter is empty, so a failed refresh or
            // load-more keeps the rows already shown.
            if (!it.hasData()) {
                it.onReceivedShowFail()
            }
            it.onReceivedRefreshDataComplete(false)
        }
    }

    override fun onRequestCreateAccompanyGroupSuccess(playlistId: String?, name: String?, maxBeatNum: Long) {
        // The new group is built locally with default values rather than reloaded. It is appended,
        // and the count rises by one, for example 4 to 5.
        val entity = UserAccompanyGroupEntity(null as JSONObject?).apply {
            setDefaultValue(playlistId, name)
        }
        mView?.also {
            it.onReceivedShowSuccess()
            var num = it.playlistNum
            num++
            it.onReceivedShowHead(true)
            it.onReceivedAdapterNotifyNum(num)
            it.playlistNum = num
            it.onReceivedAdapterAddData(entity)
            it.onReceivedShowCreateAccompanyGroupDialogDismiss()
            // The edit screen opens right after the dialog closes, with the launcher, so its
            // result flows back into the same callback.
            openAccompanyGroupEditAct(playlistId, name, maxBeatNum)
            //伴奏需要判断类型及入口来
            if (accompanyOperateEnum != AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC && (accompanyGroupEnum == AccompanyGroupEnum.COLLECT_ACCOMPANY || accompanyGroupEnum == AccompanyGroupEnum.UPLOADED_ACCOMPANY)) {
                AccompanyCollectManager.ins().setNeedRequestCollectGroupData(true)
            }
        }
    }

    override fun onRequestCreateAccompanyGroupFail(errno: Int, errMsg: String?) {
        mView?.also {
            it.onReceivedShowCreateAccompanyGroupCancelLoading()
        }
    }

    override fun onDeleteAccompanyGroupSuccess(playlistId: String?) {
        // Outside record-music mode, deleting from the collected-from-others list flags the
        // manager to reload that data.
        if (accompanyOperateEnum!= AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC &&accompanyGroupEnum == AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY) {
            //伴奏 收藏他人的歌单内请求
            AccompanyCollectManager.ins().setNeedRequestCollectGroupOtherData(true)
        }
        mView?.onReceivedToastNotify(R.string.mood_comment_del_success)
        // Reuses the removal path, so the row count drops by one here as well.
        removeSingleAdapter(playlistId)
    }

    override fun onDeleteAccompanyGroupFail(errno: Int, errMsg: String?) {
    }

     /**
      * Returns early, leaving the launcher null, when the view's fragment has no activity. The
      * view instance is cast to Fragment.
      */
     private fun initActivityLauncher() {
        mStartActivityLauncher =
            (mView?.onProvideViewInstance() as Fragment?)?.activity?.let {
                (mView?.onProvideViewInstance() as Fragment).registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                        val intent = result.data ?: return@registerForActivityResult
                        // The detail or edit screen leaves its edited entity in
                        // AccompanyGroupSongTemporary. It is applied to its row, then cleared so a
                        // later result does not apply it again.
                        AccompanyGroupSongTemporary.getDetailEntity()?.also {
                            val playListId = it.playListId
                            notifySingleAdapter(playListId,it.cover,it.name,it.beats?.size ?: 0,it.collectNum.toLong(),it.status)
                        }
                        AccompanyGroupSongTemporary.resetDetail()

                        // Each result extra is handled independently. A deleted id removes the
                        // row, a missing group is marked with status -1, and a true "key_1"
                        // scrolls the list to the top.
                        if (intent.hasExtra("accompany_group_detele")) {
                            removeSingleAdapter(intent.getStringExtra("accompany_group_detele"))
                        }
                        if (intent.hasExtra("accompany_group_no_exist")) {
                            val id = intent.getStringExtra("accompany_group_no_exist")
                            mView?.onReceivedNotifySingleStatusAdapter(id, -1)
                        }
                        if (intent.hasExtra("key_1") && intent.getBooleanExtra("key_1", false)) {
                            mView?.onReceivedRvScrollTop()
                        }
                    }
                }
            } ?: return
    }


    private fun openAccompanyGroupEditAct(playlistId: String?, name: String?, maxBeatNum: Long) {
        // Placeholder detail for the just-created group, owned by the logged-in user and carrying
        // maxBeatNum, since nothing has been fetched yet.
        val entity = UserAccompanyGroupDetailEntity(null as JSONObject?).apply {
            setDefaultData(name, BaseUserConfig.ins().newUserEntity(), maxBeatNum)
            playListId = playlistId
        }
        mView?.also {
            it.onProvideViewInstance().activity?.apply {
                AccompanyGroupEditActivity.open(this, playlistId, accompanyGroupEnum, accompanyOperateEnum, entity, mStartActivityLauncher, true)
            }
        }
    }

    /**
     * Does nothing while the page is not resumed. Otherwise it reports currentRefreshing either as
     * a "request_key" fragment result on the activity's fragment manager, or to a parent fragment
     * implementing IRefreshBindParent. While refreshing, it also shows the view's loading state.
     */
    private fun notifyRefreshState() {
        if (!currentPagerResume) {
            return
        }
        if (needMsgToAct) {
            val fmAct: FragmentActivity? = mView?.provideFragmentAct()
            val fm: FragmentManager? = fmAct?.supportFragmentManager
            fm?.setFragmentResult("request_key", Bundle().also {
                it.putBoolean("result_key", currentRefreshing)
            })
        } else {
            val pa = mView?.onProvideViewInstance()?.parentFragment
            // When the parent does not implement IRefreshBindParent, no state is reported on this
            // path.
            if (pa is IRefreshBindParent) {
                pa.showRefreshLoading(currentRefreshing,"")
            }
        }
        if (currentRefreshing) {
            mView?.onReceivedShowLoading(isFromUserHome)
        }
    }


}
