/*
 * Shows a step-by-step teaching screen for the draw-and-guess game mode. The presenter pushes
 * guide messages, which this activity appends to a vertical list and scrolls to. For a panel-style
 * choice message, it also fills a bottom answer panel. One shared click listener serves both list
 * items and panel options, deciding by the clicked view's id or by the message stored in its tag.
 * A message is marked read only when the listener passed with the latest panel call reports
 * success. Presenter callbacks reach views through nullable fields, so they do nothing until
 * initViews has looked those views up.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract as Contract
import com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideAdapter
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

/**
 * 你画我猜 开始游戏教学介绍界面
 */
class VoiceChatRoomGuessDrawModeGuideActivity: BaseMVPFrameActivity<Contract.IPresenter, Contract.IModel>(), Contract.IView {

    companion object {
        @JvmStatic
        fun buildIntent(context: Context, source: String): Intent {
            val intent = Intent(context, VoiceChatRoomGuessDrawModeGuideActivity::class.java)
            intent.putExtra("source", source)
            return intent
        }
    }

    /**
     * The two fixed button ids are checked first. Any other view is handled by the type of its
     * tag, and a view whose tag matches none of the types does nothing.
     */
    private val mOnClickListener = object: OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null && v.id == R.id.voiceChatRoomGuessDrawModeGuideActivity_tv_tryToPlay) {
                mPresenter.onQuickStartClick()
                XLogHelper.reportBusiness("guessDrawTeachTryPlayCard", "playNow")
            } else if (v != null && v.id == R.id.voiceChatRoomGuessDrawModeGuideActivity_tv_cancel) {
                onReceivedFinishInstructions()
                XLogHelper.reportBusiness("guessDrawTeachTryPlayCard", "tryLater")
            } else {
                val tag = v?.tag
                when(tag) {
                    is Contract.ImageGuideMessage -> {
                        SimpleImageLookUpActivity.open(this@VoiceChatRoomGuessDrawModeGuideActivity, SimpleImageProviderDefaultImpl(tag.imageUrl, v), true)
                    }
                    is Contract.TextChooseGuideMessage -> {
                        // The option index comes from the R.id.tag_0 tag set when the panel was
                        // built. v!! holds because a non-null tag implies a non-null view. If no
                        // panel has been shown yet, mListener is null, readSuccess is null, and
                        // nothing changes.
                        val readSuccess = mListener?.onAnswerClick(tag, v!!.getTag(R.id.tag_0) as Int)
                        if (readSuccess == true) {
                            // Only panel-style questions hide the bottom panel once answered.
                            if (tag.isPanel) {
                                mAnswerOptionLayout?.visibility = View.GONE
                            }
                            tag.isRead = true
                            // Passes the adapter's current size, or 0 if there is no adapter.
                            mAdapter?.notify(mAdapter?.itemCount ?: 0)
                        }
                    }
                    is Contract.TextImageButtonGuideMessage -> {
                        // An ImageView inside this item opens the image viewer. Any other view in
                        // it acts as the button, answered with index 0 and only while the message
                        // is unread.
                        if (v is ImageView) {
                            SimpleImageLookUpActivity.open(this@VoiceChatRoomGuessDrawModeGuideActivity, SimpleImageProviderDefaultImpl(tag.imageUrl, v), true)
                        }
                        else {
                            if (!tag.isRead) {
                                val readSuccess = mListener?.onAnswerClick(tag, 0)
                                if (readSuccess == true) {
                                    tag.isRead = true
                                    mAdapter?.notify(mAdapter?.itemCount ?: 0)
                                }
                            }
                        }
                    }
                    is Contract.TextButtonGuideMessage -> {
                        // Once the message is read, further clicks skip onAnswerClick entirely.
                        if (!tag.isRead) {
                            val readSuccess = mListener?.onAnswerClick(tag, 0)
                            if (readSuccess == true) {
                                tag.isRead = true
                                mAdapter?.notify(mAdapter?.itemCount ?: 0)
                            }
                        }
                    }
                }
            }
        }
    }

    private var mAdapter: VoiceChatRoomGuessDrawModeGuideAdapter? = null
    private var mRecyclerView: RecyclerView? = null

    private var mAnswerOptionLayout: LinearLayout? = null
    private var mListener: Contract.IView.IUserAnswerPanelListener? = null

    override fun initData() {

    }

    override fun initViews() {
        supportStatusBar(true)
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.layout_voicechatroom_guessdrawmode_guide)

        supportTitleView(findViewById<View>(R.id.voiceChatRoomGuessDrawModeGuideActivity_dtv_title) , true)
        val titleView = findViewById<DesignV100TitleView>(R.id.voiceChatRoomGuessDrawModeGuideActivity_dtv_title)
        titleView?.let {
            it.setOnLeftOperateClickListener(object: DesignV100TitleView.OnOperateClickListener {
                override fun onOperateClicked() {
                    mPresenter.onBackPressed()
                }
            })
        }

        // The adapter receives the shared listener before it is attached, so clicks on its items
        // arrive in onBaseClick.
        mRecyclerView = findViewById<RecyclerView>(R.id.voiceChatRoomGuessDrawModeGuideActivity_rv_recyclerView)?.apply {
            this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            mAdapter = VoiceChatRoomGuessDrawModeGuideAdapter().apply {
                this.setOnClickListener(mOnClickListener)
            }
            this.adapter = mAdapter
        }

        mAnswerOptionLayout = findViewById<LinearLayout>(R.id.voiceChatRoomGuessDrawModeGuideActivity_ll_answer)?.apply {
            // The panel starts hidden; only a panel-style choice message makes it visible.
            this.visibility = View.GONE
        }
    }

    override fun providePresenter(): Contract.IPresenter {
        return VoiceChatRoomGuessDrawModeGuidePresenter()
    }

    override fun provideModel(): Contract.IModel? {
        return VoiceChatRoomGuessDrawModeGuideModel()
    }

    override fun onReceivedGuideOver() {
        // Appends an invite card built with default builder values after the guide has ended.
        mAdapter?.onInsertMessage(Contract.InviteCardMessage.Builder().build())
        mRecyclerView?.smoothScrollToPosition(mRecyclerView?.adapter?.itemCount?: 0)
    }

    override fun onReceivedInsertMessage(message: Contract.AbsGuideMessage) {
        mAdapter?.onInsertMessage(message)
        mRecyclerView?.smoothScrollToPosition(mRecyclerView?.adapter?.itemCount?: 0)
    }

    override fun onReceivedShowUserAnswerPanel(message: Contract.AbsGuideMessage, readArray: IntArray, listener: Contract.IView.IUserAnswerPanelListener) {
        // Replaces any earlier listener, so answers always go to the listener from the most recent
        // call.
        mListener = listener
        //解析消息
        mAnswerOptionLayout?.run {
            // Child 0 is the title TextView and is kept; older option views are removed so options
            // do not pile up across calls. For example, a title plus 3 options gives childCount 4,
            // and removeViews(1, 3) leaves only the title.
            if (this.childCount > 1) {
                this.removeViews(1, this.childCount - 1)
            }
            when(message) {
                is Contract.TextChooseGuideMessage -> {
                    if (message.isPanel) {
                        this.visibility = View.VISIBLE
                        val titleVIew = this.getChildAt(0)
                        titleVIew?.run {
                            if (this is TextView) {
                                this.text = message.title
                            }
                        }
                        message.itemArray?.forEachIndexed { index, string ->
                            val read = readArray[index]
                            val isStyle2 = read == 1
                            val view = layoutInflater.inflate(if(isStyle2) R.layout.item_voicechatroom_guessdrawmode_guideanswer_style2 else R.layout.item_voicechatroom_guessdrawmode_guideanswer_style1, this, false)
                            if (view is TextView) {
                                view.text = "${string}"
                            }
                            this.addView(view)
                            // Used options take style2 and lose their tags and listener, so
                            // clicking them does nothing. Other options carry the message in tag
                            // and their index in tag_0, which onBaseClick reads back.
                            if (isStyle2) {
                                view.tag = null
                                view.setTag(R.id.tag_0, null)
                                view.setOnClickListener(null)
                            } else {
                                view.tag = message //设置答案所属消息
                                view.setTag(R.id.tag_0, index)
                                view.setOnClickListener(mOnClickListener)
                            }
                        }
                    }
                }
            }
        }
        // Runs for every message type, even when no panel was filled.
        mRecyclerView?.smoothScrollToPosition(mRecyclerView?.adapter?.itemCount?: 0)
    }

    @Deprecated("Deprecated in Java", ReplaceWith("mPresenter.onBackPressed()"))
    override fun onBackPressed() {
        mPresenter.onBackPressed()
    }

}
