/*
 * Shows the list of AI chat partners and opens a chat with the one tapped. initViews sets the
 * layout, the adapter and the close and retry handlers, and initData asks the presenter for the
 * list. The presenter answers through onLoadAiListSuccess or onLoadAiListFailed, which switch the
 * state layout and hand rows to the adapter. A single click listener serves both the rows and the
 * close button and tells them apart by view id.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.list

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailContract
import com.pelnoren.chunk.model.room.ChatBaseUserEntity
import com.pelnoren.party.R

class AiChatListActivity : BaseMVPFrameActivity<AiChatListContract.IPresenter, AiChatListContract.IModel>(), AiChatListContract.IView {
    private val click: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.getId()) {
                R.id.aiChatListAdapter_root -> {
                    val tag = v.getTag()
                    // AiChatListAdapterHolder.onBind sets this tag to the bound entity. A row
                    // without an AiChatEntity tag, or whose user is null, does nothing on click.
                    if (tag is AiChatEntity) {
                        val entity: ChatBaseUserEntity? = tag.user
                        entity?.let {
                            // The message id (default 0) and origin (default -1) are copied from
                            // the intent that started this activity.
                            val intent: Intent = AIChatDetailContract.buildIntent(
                                    this@AiChatListActivity,
                                    it,
                                    getIntent().getIntExtra("chat_current_msg_id", 0),
                                    getIntent().getIntExtra("chat_from", -1)
                            )
                            startActivity(intent)
                        }
                    }
                }
                R.id.ivClose -> {
                    finish()
                }
            }
        }
    }

    private val aiChatListAdapter = AiChatListAdapter(click)

    /**
     * Must not be read before setContentView has run in initViews, because the lookup would find
     * no view for a non-null property.
     */
    private val stateFrameLayout: NestedStateFrameLayout by lazy { findViewById<NestedStateFrameLayout>(R.id.stateFrameLayout) }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.ai_chat_list_layout)
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = aiChatListAdapter
        }
        findViewById<View>(R.id.ivClose)?.apply {
            setOnClickListener(click)
        }
        stateFrameLayout.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                // State 1 is set before the reload, and the result callbacks below then replace it
                // with 3, 4 or 2.
                stateFrameLayout.setState(1)
                mPresenter.onLoadAiList()
            }
        })
    }

    override fun initData() {
        mPresenter.onLoadAiList()
    }

    override fun providePresenter(): AiChatListContract.IPresenter = AiChatListPresenter()

    override fun provideModel(): AiChatListContract.IModel = AiChatListModel()

    override fun onLoadAiListSuccess(aiUserList: MutableList<AiChatEntity>) {
        aiUserList.let {
            // A non-empty list shows state 3 and fills the adapter. An empty list shows state 4
            // without touching the adapter.
            if (it.size > 0) {
                stateFrameLayout.setState(3)
                aiChatListAdapter.setData(it)
            } else {
                stateFrameLayout.setState(4)
            }
        }
    }

    override fun onLoadAiListFailed() {
        stateFrameLayout.setState(2)
    }
}
