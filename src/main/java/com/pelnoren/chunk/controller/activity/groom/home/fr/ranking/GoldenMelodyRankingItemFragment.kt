/*
 * Shows one ranking list and the current user's own row, with the list picked by formIndex. The
 * host calls set() before the view is created. onCreateView then binds the views and asks the
 * callback for the page. The callback answers through onReceivedRankingPageSuccess or
 * onReceivedRankingPageFail, which fill the adapter and mine panel and switch the root layout's
 * state. User clicks in the list or on the mine avatar go back to the callback with formIndex.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.adapter.GoldenMelodyRankingItemFragmentAdapter
import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity.GoldenMelodyGrabRankEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity.GoldenMelodyRankingEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * Implements the callback's return interface, so the same instance that asks for a page is the one
 * the result is delivered to.
 */
class GoldenMelodyRankingItemFragment : BaseFragment(),
        GoldenMelodyRankingFragmentCallback.CallbackReturnInterface {

    /**
     * Null until set() runs; while it is null, no page is requested and clicks are dropped.
     */
    private var callback: GoldenMelodyRankingFragmentCallback? = null
    /**
     * Picks the counter shown in the mine panel, the list padding and the adapter type; it stays 2
     * if set() is never called.
     */
    private var formIndex: Int = 2
    private var goldenMelodyRankingFragment_mine: View? = null

    /**
     * Views of the mine panel, bound once in onCreateView and filled by showMinePanel.
     */
    private var goldenMelodyRankingItemFragmentAdapterListHolder_number: BaseTextView? = null
    private var goldenMelodyRankingItemFragmentAdapterListHolder_level: UserLevelView? = null
    private var goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar: PendantAvatarView? = null
    private var goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView: NicknameView? = null
    private var goldenMelodyRankingItemFragmentAdapterListHolder_text: BaseTextView? = null
    private var goldenMelodyRankingItemFragmentAdapterListHolder_count: BaseTextView? = null

    /**
     * The root's state is switched as requests start, succeed or fail; the control view is hidden
     * while no list is shown.
     */
    private var goldenMelodyRankingItemFragment_root: NestedStateFrameLayout? = null
    private var goldenMelodyRankingItemFragment_control: View? = null

    /**
     * Shared by the adapter and the mine avatar, so both report user clicks the same way.
     */
    val onBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Only views whose tag is a BaseUserEntity trigger a callback; an untagged or
            // otherwise tagged view is ignored.
            val tag = v?.tag ?: return
            if (tag is BaseUserEntity) {
                callback?.onClickedUser(formIndex, tag)
            }
        }
    }

    /**
     * Created lazily, so the click listener above already exists when the adapter takes it.
     */
    private val goldenMelodyRankingItemFragmentAdapter: GoldenMelodyRankingItemFragmentAdapter by lazy {
        GoldenMelodyRankingItemFragmentAdapter(onBaseClickListener)
    }

    /**
     * Must run before onCreateView, because that method reads formIndex for padding and needs
     * callback for the first request.
     */
    fun set(formIndex: Int, callback: GoldenMelodyRankingFragmentCallback) {
        this.formIndex = formIndex
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = LayoutInflater.from(inflater.context).inflate(R.layout.golden_melody_ranking_item_fragment_item_layout, container, false)
        rootView?.let {
            val recyclerView = it.findViewById<RecyclerView?>(R.id.goldenMelodyRankingItemFragment_recyclerView)
            recyclerView?.apply {
                adapter = goldenMelodyRankingItemFragmentAdapter
                val linearLayoutManager = LinearLayoutManager(this@GoldenMelodyRankingItemFragment.context)
                linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                layoutManager = linearLayoutManager
                // Index 7 gets 70 dp of padding at both top and bottom; every other index gets it
                // only at the bottom.
                val emptyPaddingSize = DipPxConversion.dip2px(70f)
                if (formIndex == 7) {
                    setPadding(0, emptyPaddingSize, 0, emptyPaddingSize)
                } else {
                    setPadding(0, 0, 0, emptyPaddingSize)
                }
            }

            // The avatar shares the click listener; showMinePanel sets its tag to the mine user so
            // a click can resolve that user.
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar = it.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar)
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar?.apply {
                setOnClickListener(onBaseClickListener)
            }

            goldenMelodyRankingFragment_mine = it.findViewById(R.id.goldenMelodyRankingFragment_mine)

            goldenMelodyRankingItemFragmentAdapterListHolder_level = it.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_level)
            goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView = it.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView)
            goldenMelodyRankingItemFragmentAdapterListHolder_count = it.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_count)
            goldenMelodyRankingItemFragmentAdapterListHolder_number = it.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_number)
            goldenMelodyRankingItemFragmentAdapterListHolder_text = it.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_text)

            goldenMelodyRankingItemFragment_control = it.findViewById(R.id.goldenMelodyRankingItemFragment_control)
            goldenMelodyRankingItemFragment_root = it.findViewById(R.id.goldenMelodyRankingItemFragment_root)

            // Retrying from the failed page and the first load take the same steps: hide the
            // control view, set state 1, and request the page for this formIndex.
            goldenMelodyRankingItemFragment_root?.also { root ->
                root.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                    override fun onClicked() {
                        goldenMelodyRankingItemFragment_control?.visibility = View.GONE
                        root.setState(1)
                        callback?.onRequestRankingPage(formIndex, this@GoldenMelodyRankingItemFragment)
                    }

                })
                // Runs only when set() was called earlier; without a callback the fragment stays
                // in its inflated state and sends no request.
                callback?.apply {
                    goldenMelodyRankingItemFragment_control?.visibility = View.GONE
                    root.setState(1)
                    onRequestRankingPage(formIndex, this@GoldenMelodyRankingItemFragment)
                }
            }
        }

        return rootView
    }

    private fun goneMinePanel() {
        goldenMelodyRankingFragment_mine?.visibility = View.GONE
    }

    /**
     * Fills the mine panel for the given index, hiding the description text when it is null and
     * labelling the avatar with the mine user.
     */
    private fun showMinePanel(mine: GoldenMelodyGrabRankEntity, formIndex: Int) {
        // The panel is made visible only after this check, so a mine entry with no user hides the
        // panel instead of showing stale or empty views.
        val minerUser = mine.user ?: return goneMinePanel()
        goldenMelodyRankingFragment_mine?.visibility = View.VISIBLE
        val _text = goldenMelodyRankingItemFragmentAdapterListHolder_text
        _text?.let { text ->
            val description = mine.description
            if (description == null) {
                text.visibility = View.GONE
                return@let
            }
            text.visibility = View.VISIBLE
            text.text = description
        }

        goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView?.setNickname(minerUser)
        goldenMelodyRankingItemFragmentAdapterListHolder_level?.setUserLevel(minerUser.level)
        goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar?.let {
            it.tag = minerUser
            it.displayAvatarAndPendant(minerUser.portrait, mine.pendant)
        }

        goldenMelodyRankingItemFragmentAdapterListHolder_count?.let {
            // Index 2 or 3 shows championTimes, 5 or 6 shows mvpTimes, and 7 shows songPoolNum;
            // any other index, such as 4, leaves the count text as it was.
            when (formIndex) {
                2, 3 -> {
                    it.text = NumberUtil.formatNumber(context, mine.championTimes)
                }
                5, 6 -> {
                    it.text = NumberUtil.formatNumber(context, mine.mvpTimes)
                }
                7 -> {
                    it.text = NumberUtil.formatNumber(context, mine.songPoolNum)
                }
            }
        }
    }

    /**
     * Handles a loaded page. It updates the mine panel first, then the adapter, then ends the
     * refresh and switches the root to state 3 with the control view shown.
     */
    override fun onReceivedRankingPageSuccess(rankParentInfo: GoldenMelodyRankingEntity) {
        val mine = rankParentInfo.mine

        if (mine == null) {
            goneMinePanel()
        } else {
            showMinePanel(mine, formIndex)
        }

        // The type is set before any data is bound, so the binds below use the current index.
        goldenMelodyRankingItemFragmentAdapter.setType(formIndex)
        val data = rankParentInfo.rankList
        if (data == null) {
            goldenMelodyRankingItemFragmentAdapter.onBindNonData()
        } else {
            // Lists of four or more are split into a top block and the rest. For example, 10
            // entries give entries 0 to 2 as the top three and entries 3 to 9 as the other seven
            // rows. With three or fewer entries, including an empty list, all of them go to the
            // top block.
            if (data.size >= 4) {
                val top3 = data.subList(0, 3)
                goldenMelodyRankingItemFragmentAdapter.onBindTopData(top3)

                val items = data.subList(3, data.size)
                goldenMelodyRankingItemFragmentAdapter.onBindData(items)
            } else {
                goldenMelodyRankingItemFragmentAdapter.onBindTopData(data)
            }
        }
        // Stops the host's refresh indicator, whichever path the data binding took.
        callback?.setRefreshing(false)
        goldenMelodyRankingItemFragment_control?.visibility = View.VISIBLE
        goldenMelodyRankingItemFragment_root?.setState(3)
    }

    /**
     * Requests the page again only when a callback is set; otherwise nothing changes.
     */
    fun onRefresh() {
        if (callback != null) {
            goldenMelodyRankingItemFragment_control?.visibility = View.GONE
            goldenMelodyRankingItemFragment_root?.setState(3)
            callback?.onRequestRankingPage(formIndex, this@GoldenMelodyRankingItemFragment)
        }
    }

    /**
     * The error code and message are not used; any failure ends the refresh, hides the control
     * view and sets state 2, whose failed-page click handler can retry.
     */
    override fun onReceivedRankingPageFail(errno: Int, errMsg: String?) {
        callback?.setRefreshing(false)
        goldenMelodyRankingItemFragment_control?.visibility = View.GONE
        goldenMelodyRankingItemFragment_root?.setState(2)
    }
}
