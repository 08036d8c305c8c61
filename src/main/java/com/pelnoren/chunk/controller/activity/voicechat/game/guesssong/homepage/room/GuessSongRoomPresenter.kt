/*
 * Drives the guess-song room list screen: it reloads the first page each time the view resumes,
 * appends pages on request, and routes room taps and the search action to activities. One lazily
 * built adapter holds the rows. Its item count serves both as the next page offset and as the
 * check for whether anything is already on screen. isLoadingData blocks overlapping requests, and
 * either model callback clears it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.room

import android.content.Intent
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.adapter.voicechat.home.GuessSongRoomListAdapter
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

//猜歌房间列表Presenter
class GuessSongRoomPresenter : GuessSongRoomContract.IPresenter() {

    //正在加载房间列表数据
    private var isLoadingData = false

    /**
     * Built on first access; taps on its rows are forwarded to roomClick.
     */
    private val roomListAdapter: GuessSongRoomListAdapter by lazy {
        GuessSongRoomListAdapter(object : GuessSongRoomListAdapter.IRoomClickListener {
            override fun onRoomClick(roomInfo: VoiceChatCardEntity) {
                roomClick(roomInfo)
            }
        })
    }

    /**
     * Every resume refreshes from offset 0, which replaces the adapter's content.
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        loadData()
    }

    override fun loadData() {
        innerLoadData(0)
    }

    override fun loadMore() {
        // The offset is the number of rows already held, so with 20 rows loaded the next request
        // asks for offset 20.
        val offset: Int = roomListAdapter.itemCount
        innerLoadData(offset)
    }

    //点击房间
    override fun roomClick(roomInfo: VoiceChatCardEntity) {
        // Does nothing when the view has no activity or the activity is finishing.
        mView.provideFragmentAct()?.let { activity ->
            if (activity.isFinishing) return
            EnterRoomUtils(activity).enterRoom(
                    EnterRoomConfig.Builder(roomInfo.roomId, roomInfo.roomTypeEnum)
                            .chatPlayMode(roomInfo.playModeEnum)
                            .source("songquizRecommend")
                            .build(), null
            )
        }
    }

    //搜索房间
    override fun searchRoom() {
        mView.provideFragmentAct()?.let { activity ->
            if (activity.isFinishing) return
            val intent: Intent = Intent(activity, RoomSearchActivity::class.java)
            // The intent goes to the view to start rather than being started here.
            mView.onReceivedOpenActivityInstructions(intent, false)
        }
    }

    override fun offsetAdapter(): GuessSongRoomListAdapter? {
        return roomListAdapter
    }

    private fun innerLoadData(offset: Int) {
        mView.provideFragmentAct()?.let {activity ->
            if (activity.isFinishing) return

            // A call made while a request is in flight is dropped, not queued, and this includes a
            // refresh.
            if (isLoadingData) {
                return
            }

            // The loading state is shown only for an empty list, so existing rows stay visible
            // while refreshing or paging.
            if (roomListAdapter.itemCount == 0){
                mView.onLoading()
            }

            isLoadingData = true
            mModel.requestRoomList(activity, offset, object : GuessSongRoomContract.IModel.IRoomListCallback{
                override fun onRoomListSuccess(roomList: List<VoiceChatCardEntity>, offset: Int) {
                    isLoadingData = false
                    // An offset of 0 replaces the rows; any other offset appends to them.
                    if (offset == 0){
                        roomListAdapter.setData(roomList)
                    } else {
                        roomListAdapter.addData(roomList)
                    }

                    if (roomListAdapter.itemCount > 0){
                        // Passes whether this page itself had rows. With 20 rows held, an empty
                        // appended page gives onRoomListSuccess(false).
                        mView.onRoomListSuccess(roomList.isNotEmpty())
                    } else {
                        mView.onRoomListEmpty()
                    }
                }

                override fun onRoomListFailed(errno: Int, errMsg: String?) {
                    isLoadingData = false
                    // After a failure, existing rows are kept and reported as a success. The
                    // failure state appears only when nothing is shown.
                    if (roomListAdapter.itemCount > 0){
                        mView.onRoomListSuccess(true)
                    } else {
                        mView.onRoomListFailed()
                    }
                }
            })
        }
    }
}
