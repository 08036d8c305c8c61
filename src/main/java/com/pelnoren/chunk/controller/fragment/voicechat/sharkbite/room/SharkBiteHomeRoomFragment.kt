/*
 * Shows shark-bite room cards in a two-column grid inside a NestedStateFrameLayout and reports
 * loading changes to a parent listener. Search and card taps go to the presenter. A successful
 * result fills the adapter and picks state 3 for a non-empty list or 4 for an empty one. A failure
 * sets state 2 and arms a one-shot retry. The layout's state callback treats only state 1 as
 * loading. The parent listener hears only real changes, plus the current value whenever a listener
 * is attached.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.room

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomePageChild
import com.pelnoren.chunk.controller.adapter.voicechat.sharkbite.SharkBiteHomeRoomAdapter
import com.pelnoren.chunk.controller.adapter.voicechat.sharkbite.SharkBiteHomeRoomAdapterListener
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class SharkBiteHomeRoomFragment : BaseMVPFrameFragment2<SharkBiteHomeRoomContract.IPresenter, SharkBiteHomeRoomContract.IModel>(),
        SharkBiteHomePageChild, SharkBiteHomeRoomContract.IView {

    private var sharkBiteHomeRoomFragment_nsfl_state: NestedStateFrameLayout? = null
    private var sharkBiteHomeRoomFragment_iv_search: ImageView? = null
    private var sharkBiteHomeRoomFragment_rv_content: RecyclerView? = null

    private var listener: SharkBiteHomePageChild.SharkBiteHomePageFragmentListener? = null
    /**
     * Starts true, so a parent attached before any state callback is told the fragment is loading.
     */
    private var isLoading = true

    private val roomAdapterListener by lazy {
        object : SharkBiteHomeRoomAdapterListener {

            override fun onCardClicked(card: VoiceChatCardEntity) {
                mPresenter.processCardClicked(card)
            }

        }
    }

    private val roomAdapter by lazy {
        SharkBiteHomeRoomAdapter().apply {
            listener = roomAdapterListener
        }
    }

    private val clickListener by lazy {
        object : OnBaseClickListener() {

            override fun onBaseClick(v: View?) {
                when (v) {
                    sharkBiteHomeRoomFragment_iv_search -> mPresenter.processSearchClicked()
                }
            }

        }
    }

    /**
     * Forwards only transitions. Going from 1 to 3 sends false once, while going from 3 to 4 or
     * from 2 to 4 sends nothing, because neither end is loading.
     */
    private val stateChangeListener by lazy {
        object : NestedStateFrameLayout.StateLayoutChangeListener {
            override fun onStateLayoutChange(state: Int) {
                val loading = state == 1
                if (isLoading != loading) {
                    isLoading = loading
                    listener?.onLoadingStateChanged(isLoading)
                }
            }
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_sharkbite_home_room
    }

    override fun providePresenter(): SharkBiteHomeRoomContract.IPresenter {
        return SharkBiteHomeRoomPresenter()
    }

    override fun provideModel(): SharkBiteHomeRoomContract.IModel {
        return SharkBiteHomeRoomModel()
    }

    override fun onInitViews(content: View) {
        sharkBiteHomeRoomFragment_nsfl_state = contentView.findViewById(R.id.sharkBiteHomeRoomFragment_nsfl_state)
        sharkBiteHomeRoomFragment_iv_search = contentView.findViewById<ImageView>(R.id.sharkBiteHomeRoomFragment_iv_search).apply {
            setOnClickListener(clickListener)
        }
        sharkBiteHomeRoomFragment_rv_content = contentView.findViewById(R.id.sharkBiteHomeRoomFragment_rv_content)

        supportContentView(sharkBiteHomeRoomFragment_nsfl_state)
        sharkBiteHomeRoomFragment_nsfl_state?.setStateLayoutChangeListener(stateChangeListener)
        sharkBiteHomeRoomFragment_rv_content?.run {
            // Two columns, scrolling vertically, not reversed.
            layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            adapter = roomAdapter
        }
    }

    override fun onReceivedRequestRoomCardsSucceed(cards: List<VoiceChatCardEntity>) {
        roomAdapter.refresh(cards)
        // An empty list gets its own state rather than the filled one.
        sharkBiteHomeRoomFragment_nsfl_state?.setState(if (cards.isNotEmpty()) 3 else 4)
    }

    override fun onRequestRoomCardsFailed(errno: Int, errMsg: String?) {
        // The adapter is handed null, so cards from an earlier success are not shown under the
        // failure state.
        roomAdapter.refresh(null)
        sharkBiteHomeRoomFragment_nsfl_state?.run {
            // Installed on every failure, so each failed page offers a retry.
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    // The listener removes itself first, so a second tap on the same failed page
                    // cannot start another request.
                    setFailedPageClickedListener(null)
                    // Switching to state 1 before the request makes the state callback report
                    // loading, which also makes refresh() ignore further calls.
                    setState(1)
                    mPresenter.refreshRoomCards()
                }
            })
            setState(2)
        }
    }

    override fun setChildFragmentListener(listener: SharkBiteHomePageChild.SharkBiteHomePageFragmentListener?) {
        this.listener = listener
        // A listener attached late still learns the current state at once, because it does not
        // wait for the next change.
        listener?.onLoadingStateChanged(isLoading)
    }

    override fun refresh() {
        // While loading, a refresh call is ignored, so requests do not overlap. It only runs from
        // a settled state such as filled, empty or failed.
        if (!isLoading) {
            sharkBiteHomeRoomFragment_nsfl_state?.setState(1)
            mPresenter.refreshRoomCards()
        }
    }

}
