package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.history

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.detail.GuessDrawMyHistoryDetailActivity
import com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw.history.GuessDrawMyHistoryAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryInfoEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatHistoryGuessDrawWorkEntity
import com.pelnoren.party.R

/**
 * 你画我猜 我的战绩：自己的总览在最上面，下面是一局一局的记录，滑到底加载更早的。
 * Pages are asked for by the play time of the last loaded record; 0 asks for the newest.
 */
class GuessDrawMyHistoryFragment : BaseMVPFrameFragment2<GuessDrawMyHistoryContract.IPresenter, GuessDrawMyHistoryContract.IModel>(),
        GuessDrawMyHistoryContract.IView {

    private var stateFrameLayout: StateFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private val mAdapter = GuessDrawMyHistoryAdapter()
    private var isLoading = false
    private var hasMore = true

    override fun providePresenter(): GuessDrawMyHistoryContract.IPresenter {
        return GuessDrawMyHistoryPresenter()
    }

    override fun provideModel(): GuessDrawMyHistoryContract.IModel {
        return GuessDrawMyHistoryModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_guess_draw_my_history
    }

    override fun onInitViews(root: View) {
        stateFrameLayout = root.findViewById(R.id.guessDrawMyHistoryFragment_sfl_state)
        stateFrameLayout?.resetOnRetryListener { requestFirstPage() }
        recyclerView = root.findViewById(R.id.guessDrawMyHistoryFragment_rv_recycler)
        mAdapter.setListener(adapterListener)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = mAdapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    if (dy > 0 && !isLoading && hasMore && !mAdapter.isItemDataEmpty
                            && layoutManager.findLastVisibleItemPosition() >= mAdapter.itemCount - 1) {
                        isLoading = true
                        mPresenter.requestHistoryData(mAdapter.lastItemPlayTime)
                    }
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestFirstPage()
    }

    private fun requestFirstPage() {
        stateFrameLayout?.setState(1)
        isLoading = true
        mPresenter.requestHistoryData(0L)
    }

    override fun onReceivedHistorySuccess(offset: Long, infoEntity: GuessDrawHistoryInfoEntity, entityArray: Array<GuessDrawHistoryEntity>) {
        isLoading = false
        hasMore = entityArray.isNotEmpty()
        if (offset == 0L) {
            mAdapter.setData(infoEntity, entityArray)
        } else {
            mAdapter.addData(entityArray)
        }
        stateFrameLayout?.setState(3)
    }

    override fun onReceivedHistoryFail(offset: Long, errno: Int, errMsg: String?) {
        isLoading = false
        if (offset == 0L) {
            stateFrameLayout?.setState(2)
        }
    }

    private val adapterListener = object : GuessDrawMyHistoryAdapter.IGuessDrawMyHistoryAdapter {
        override fun onAvatarClick(panelEntity: PanelUserEntity) {
            val act = activity ?: return
            if (!checkRun(act)) return
            UserPanelDialog.showWithPart2Source(act, "guess_draw_record", panelEntity.userId, panelEntity, false, FollowConfig.FollowSource.DRAW_USER, null, "drawguessHome")
        }

        override fun onTacitClick(userEntity: GuessDrawHistoryEntity.SimpleUserEntity) {
            val act = activity ?: return
            val userId = userEntity.userId ?: return
            if (!checkRun(act)) return
            UserPanelDialog.showWithPart2Source(act, "guess_draw_record", userId, null, false, FollowConfig.FollowSource.DRAW_USER, null, "drawguessHome")
        }

        override fun onWorkClick(tag: GuessDrawHistoryEntity.SimpleWorkEntity) {
            val act = activity ?: return
            if (!checkRun(act)) return
            GuessDrawWorkDetailDialogFragment(FollowConfig.FollowSource.DRAW_USER).apply {
                setDependentActivity(act)
                val work = VoiceChatHistoryGuessDrawWorkEntity()
                work.init(tag.getSeatNo(), tag.role, tag.url, tag.word)
                setRecordData(work, 0, 8)
                DialogHint.make(this).show()
            }
        }

        override fun onWorkDetailClick(entity: GuessDrawHistoryEntity) {
            val act = activity ?: return
            if (!checkRun(act)) return
            val intent = Intent(act, GuessDrawMyHistoryDetailActivity::class.java)
            intent.putExtra("play_id", entity.playId)
            act.startActivity(intent)
        }
    }
}
