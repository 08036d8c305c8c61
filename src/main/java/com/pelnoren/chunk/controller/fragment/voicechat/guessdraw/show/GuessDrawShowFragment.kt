/*
 * Shows a user's guess-and-draw artwork gallery: a header with the curator's avatar, level, id,
 * medal and counts sits above a three-column grid, inside a state layout that switches between
 * loading, empty, failed and content pages. Pages arrive from the presenter through
 * onReceivedGuessDrawArtworkListAppended. Offset 0 fills the header and replaces the grid, and any
 * other offset appends the page that the adapter's load-more callback asked for. In the viewer's
 * own gallery (FROM_HOME) an edit mode lets the adapter report selections back to the delete
 * button and select-all box, and delete results either empty the grid or remove rows.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.show

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.adapter.voicechat.draw.GuessDrawArtworkAdapter
import com.pelnoren.chunk.model.guess.artwork.ArtworkCounterEntity
import com.pelnoren.chunk.model.guess.artwork.ArtworkEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class GuessDrawShowFragment : BaseMVPFrameFragment2<GuessDrawShowContract.IPresenter, GuessDrawShowContract.IModel>(), GuessDrawShowContract.IView {

    companion object {
        /**
         * Both values are only compared against from; FROM_HOME turns on the add, edit,
         * like-history and add-from-empty-page controls.
         */
        const val FROM_HOME = "self"
        const val FROM_OTHER = "other"

        /**
         * userId and source are stored in the arguments bundle under those keys, while from is
         * assigned straight to the field before any view exists, so onInitViews and initStateFrame
         * see it.
         */
        fun newInstance(from: String = FROM_HOME, userId: Int = -1, source: String = "drawguessHome"): Fragment{
            return GuessDrawShowFragment().apply {
                this.from = from
                arguments = Bundle().apply {
                    putInt("userId", userId)
                    putString("source", source)
                }
            }
        }
    }

    /**
     * The adapter reports selection changes here: the delete button is enabled only when count > 0
     * and shows that count, and select-all follows isAll, e.g. 2 of 5 picked gives an enabled
     * delete labelled with 2 and an unchecked box.
     */
    private val mAdapter: GuessDrawArtworkAdapter by lazy {
        GuessDrawArtworkAdapter().apply {
            setOnArtworkClickListener(object : GuessDrawArtworkAdapter.OnArtworkClickListener{
                override fun onArtworkSelect(count: Int, isAll: Boolean) {
                    tvDelete?.isEnabled = count > 0
                    tvDelete?.text = tvDelete?.context?.resources?.getString(R.string.guess_draw_home_show_artwork_del, count)
                    cbCheckAll?.isChecked = isAll
                }

                // The tapped entity is passed on together with from, so the presenter knows whose
                // gallery it came from.
                override fun onArtworkClick(entity: ArtworkEntity) {
                    // open item
                    mPresenter.onProvideShowDetail(entity, from)
                }

            })
        }
    }

    /**
     * Changed only through switchEditStatus, which keeps the edit label, the two bottom bars and
     * the adapter in step with it.
     */
    private var isEdit = false
    private var from: String = FROM_HOME

    private var llTitle: LinearLayout? = null
    private var tvTitle: BaseTextView? = null
    private var ivQuestion: View? = null
    private var tvLikeHistory: BaseTextView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var clContent: View? = null
    private var avatarView: PendantAvatarView? = null
    private var levelView: UserLevelView? = null
    private var tvNickName: NicknameView? = null
    private var tvUserId: BaseTextView? = null
    private var medalView: MedalWallView? = null
    private var tvMedalName: BaseTextView? = null
    private var tvArtworkCount: BaseTextView? = null
    private var tvLikeCount: BaseTextView? = null
    private var tvEdit: BaseTextView? = null
    private var rvArtwork: RecyclerView? = null
    private var llOperate: View? = null
    private var ivAdd: ImageView? = null
    private var ivShare: ImageView? = null
    private var clEdit: View? = null
    var cbCheckAll: CheckBox? = null
    var tvDelete: BaseTextView? = null
    private var vDivider: View? = null

    override fun providePresenter() = GuessDrawShowPresenter()

    override fun provideModel() = GuessDrawShowModel()

    override fun provideLayoutResId() = R.layout.fragment_guess_draw_show

    override fun onInitViews(view: View) {
        llTitle = view.findViewById(R.id.llTitle)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivQuestion = view.findViewById(R.id.ivQuestion)
        tvLikeHistory = view.findViewById(R.id.tvLikeHistory)
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        clContent = view.findViewById(R.id.clContent)
        avatarView = view.findViewById(R.id.avatarView)
        levelView = view.findViewById(R.id.levelView)
        tvNickName = view.findViewById(R.id.tvNickName)
        tvUserId = view.findViewById(R.id.tvUserId)
        medalView = view.findViewById(R.id.medalView)
        tvMedalName = view.findViewById(R.id.tvMedalName)
        tvArtworkCount = view.findViewById(R.id.tvArtworkCount)
        tvLikeCount = view.findViewById(R.id.tvLikeCount)
        tvEdit = view.findViewById(R.id.tvEdit)
        rvArtwork = view.findViewById(R.id.rvArtwork)
        llOperate = view.findViewById(R.id.llOperate)
        ivAdd = view.findViewById(R.id.ivAdd)
        vDivider = view.findViewById(R.id.vDivider)
        ivShare = view.findViewById(R.id.ivShare)
        clEdit = view.findViewById(R.id.clEdit)
        cbCheckAll = view.findViewById(R.id.cbCheckAll)
        tvDelete = view.findViewById(R.id.tvDelete)

        ivQuestion?.setOnClickListener(clickListener)
        tvLikeHistory?.setOnClickListener(clickListener)
        tvEdit?.setOnClickListener(clickListener)
        ivAdd?.setOnClickListener(clickListener)
        ivShare?.setOnClickListener(clickListener)
        tvDelete?.setOnClickListener(clickListener)
        avatarView?.setOnClickListener(clickListener)
        clEdit?.setOnClickListener(clickListener)
        // By the time this listener runs, the box already holds its new checked state, and that
        // state is pushed to every item through selectAll.
        cbCheckAll?.setOnClickListener {
            mAdapter.selectAll(cbCheckAll?.isChecked ?: false)
        }

        // Content stays hidden until a first page with artwork arrives; its GONE state is what the
        // loading and failure handlers test to tell "nothing shown yet" from "already showing
        // data".
        clContent?.visibility = View.GONE

        // initStateFrame reads from, so it must run after from is assigned, which newInstance
        // guarantees.
        initStateFrame()
        initRecyclerView()

        ivAdd?.visibility = if (from == FROM_HOME) View.VISIBLE else View.GONE
        vDivider?.visibility = if (from == FROM_HOME) View.VISIBLE else View.GONE
        tvEdit?.visibility = if (from == FROM_HOME) View.VISIBLE else View.GONE
    }

    /**
     * Sets up the empty and failed pages of the state layout and shows the loading page.
     */
    private fun initStateFrame() {
        // In the own gallery, a tap on the empty page starts the add flow. In both branches a tap
        // on the failed page asks for a refresh and goes back to the loading page.
        if(from == FROM_HOME){
            stateFrameLayout?.setEmptyRes(R.layout.layout_state_empty_guess_draw_show_self)
            stateFrameLayout?.apply {
                val clicked = NestedStateFrameLayout.StateClickedListener {
                    mPresenter.onProvideRefreshArtwork()
                    stateFrameLayout?.setState(1)
                }
                val adding = NestedStateFrameLayout.StateClickedListener {
                    // open add
                    mPresenter.onProvideAddArtwork()
                }
                stateFrameLayout?.setFailedPageClickedListener(clicked)
                stateFrameLayout?.setEmptyPageClickedListener(adding)
            }
        }else{
            stateFrameLayout?.setEmptyRes(R.layout.layout_state_empty_guess_draw_show_other)
            stateFrameLayout?.apply {
                val clicked = NestedStateFrameLayout.StateClickedListener {
                    mPresenter.onProvideRefreshArtwork()
                    stateFrameLayout?.setState(1)
                }
                // Another user's empty page gets a listener that does nothing, so taps on it are
                // ignored.
                val adding = NestedStateFrameLayout.StateClickedListener {
                    // nothing to do on another user's empty page
                }
                stateFrameLayout?.setFailedPageClickedListener(clicked)
                stateFrameLayout?.setEmptyPageClickedListener(adding)
            }
        }
        stateFrameLayout?.setState(1)
    }

    /**
     * When nothing has been shown yet, the title row, help icon and like-history entry are hidden
     * so the loading page has no empty header. Once content is visible, the header stays during a
     * reload.
     */
    override fun onReceivedShowLoading() {
        stateFrameLayout?.setState(1)
        if (clContent?.visibility == View.GONE) {
            llTitle?.visibility = View.GONE
            ivQuestion?.visibility = View.GONE
            tvLikeHistory?.visibility = View.GONE
        }
    }

    /**
     * Sets up the artwork grid and its load-more callback.
     */
    private fun initRecyclerView() {
        rvArtwork?.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = mAdapter
            // The exhibit id of the last loaded item is passed as the cursor for the next page, so
            // appends continue from the end of the current grid.
            mAdapter.setLoadMoreCallback {
                // start append
                mPresenter.onProvideArtworkGalleryAppend(mAdapter.getLastItemExhibitId())
            }
        }
    }

    /**
     * Toggles edit mode of the artwork grid.
     */
    private fun switchEditStatus(status: Boolean){
        // Entering edit mode swaps the add/share bar for the select/delete bar and relabels the
        // toggle as cancel. Leaving it always asks for a fresh first page, including after a
        // successful delete.
        isEdit = status
        tvEdit?.text = tvEdit?.context?.resources?.getString(if (isEdit) R.string.cancel else R.string.guess_draw_home_show_artwork_edit)
        llOperate?.visibility = if (isEdit) View.GONE else View.VISIBLE
        clEdit?.visibility = if (isEdit) View.VISIBLE else View.GONE
        mAdapter.changeEdit(isEdit)
        resetOperate()
        if(!isEdit){
            mPresenter.onProvideRefreshArtwork()
        }
    }

    /**
     * Resets the delete button and the select-all box.
     */
    private fun resetOperate() {
        // The label is built with a count of 0 so it matches the cleared selection.
        tvDelete?.isEnabled = false
        tvDelete?.text = tvDelete?.context?.resources?.getString(R.string.guess_draw_home_show_artwork_del, 0)
        cbCheckAll?.isChecked = false
    }

    /**
     * on click
     */
    private val clickListener = object : OnBaseClickListener() {
        // Dispatches on the clicked view's id. The listener is a property initialised during
        // construction, so it already exists when onInitViews attaches it.
        override fun onBaseClick(v: View?) {
            v?.run {
                when(id){
                    R.id.ivQuestion ->{
                        // jump to guide
                        mPresenter.onProvideShowGuide()
                    }
                    R.id.tvLikeHistory ->{
                        // open liked me
                        mPresenter.onProvideOpenLiked()
                    }
                    R.id.tvEdit ->{
                        // open edit
                        switchEditStatus(!isEdit)
                    }
                    R.id.ivAdd ->{
                        // open add
                        mPresenter.onProvideAddArtwork()
                    }
                    R.id.ivShare ->{
                        // open share
                        mPresenter.onProvideShareWork()
                    }
                    // The avatar's tag is set to the curator only when a first page with artwork
                    // arrives; before that the tag is null and the click does nothing.
                    R.id.avatarView ->{
                        // open user card
                        (v.tag as? BaseUserEntity)?.let {
                            mPresenter.onReceivedOpenUserPanel(it)
                            null
                        }
                    }
                    R.id.tvDelete ->{
                        // do with delete
                        val ids = mAdapter.getSelectedIds()
                        // With no selection, no delete request is sent.
                        if(ids.isNotEmpty()) mPresenter.onProvideArtworkGalleryDelete(ids)
                    }
                }
            }
        }
    }

    /**
     * received data
     */
    override fun onReceivedGuessDrawArtworkListAppended(counter: ArtworkCounterEntity?, curator: BaseUserEntity?, pendantUrl: String?, medal: MedalWallsEntity?, artworkList: List<ArtworkEntity>?, offset: Int) {
        // Offset 0 marks a first page or refresh: the header row is shown again, with like-history
        // only in the own gallery, and the title is the curator's nickname.
        if(offset == 0){
            llTitle?.visibility = View.VISIBLE
            ivQuestion?.visibility = View.VISIBLE
            tvLikeHistory?.visibility = if (from == FROM_HOME) View.VISIBLE else View.GONE
            tvTitle?.text = curator?.nickname
            // An empty first page shows the empty page and leaves the header card and grid as they
            // were.
            if(artworkList.isNullOrEmpty()){
                // empty
                stateFrameLayout?.setState(4)
            }else{
                // data
                mAdapter.setData(artworkList)
                clContent?.visibility = View.VISIBLE
                // State 3 is the state set whenever data is in place, and it follows making the
                // content visible.
                stateFrameLayout?.setState(3)
                avatarView?.displayAvatarAndPendant(curator?.portrait, pendantUrl)
                avatarView?.tag = curator
                // A missing curator falls back to level 0, and the counters below fall back to 0
                // before formatting.
                levelView?.setUserLevel(curator?.level ?: 0)
                tvNickName?.setNickname(curator)
                tvUserId?.text = tvUserId?.context?.resources?.getString(R.string.user_id, curator?.userIdString)
                tvMedalName?.text = medal?.name
                tvArtworkCount?.text = tvArtworkCount?.context?.resources?.getString(R.string.guess_draw_home_show_artwork_count, NumberUtil.formatNumber(tvArtworkCount?.context, counter?.total ?: 0L))
                tvLikeCount?.text = tvLikeCount?.context?.resources?.getString(R.string.guess_draw_home_show_like_count, NumberUtil.formatNumber(tvLikeCount?.context, counter?.like ?: 0L))
                // A missing medal or one with acquiredTime <= 0 counts as not earned: the name set
                // just above is overwritten with the locked text and the wall is drawn with false.
                if(medal == null || medal.acquiredTime <= 0){
                    tvMedalName?.text = tvMedalName?.context?.resources?.getString(R.string.lolocked_text)
                    medalView?.setLevel(medal, false)
                }else{
                    medalView?.setLevel(medal)
                }
                // true re-arms loading more after a page with items; the append branch passes
                // false only when a later page comes back empty.
                mAdapter.setLoadMoreCompleted(true)
            }
        }else{
            // data append
            if(artworkList.isNullOrEmpty()){
                // nothing more to load
                mAdapter.setLoadMoreCompleted(false)
            }else{
                // append
                mAdapter.appendData(artworkList)
                mAdapter.setLoadMoreCompleted(true)
            }
        }
    }

    /**
     * State 3 is set first. If no content has ever been shown, the failed page replaces it and the
     * header row is hidden. Otherwise the grid stays and load-more is re-armed as after a
     * successful page.
     */
    override fun onReceivedGuessDrawArtworkListFailed(errMsg: String?, errNo: Int) {
        stateFrameLayout?.setState(3)
        if(clContent?.visibility == View.GONE){
            // failed
            stateFrameLayout?.setState(2)
            llTitle?.visibility = View.GONE
            ivQuestion?.visibility = View.GONE
            tvLikeHistory?.visibility = View.GONE
        }else{
            mAdapter.setLoadMoreCompleted(true)
        }
    }

    /**
     * Leaving edit mode also requests a refresh. When the deleted ids number as many as the
     * adapter's items (4 shown, 4 deleted), the grid is cleared and the empty page shown.
     * Otherwise (4 shown, 1 deleted) only those rows are removed.
     */
    override fun onReceivedGuessDrawArtworkDeleteSuccess(ids: Array<Int>) {
        switchEditStatus(false)
        if(ids.size == mAdapter.itemCount){
            mAdapter.setData(listOf())
            stateFrameLayout?.setState(4)
            clContent?.visibility = View.GONE
        }else{
            resetOperate()
            mAdapter.deleteData(ids)
        }
    }

    /**
     * Only the page state changes; edit mode and the current selection stay so the user can retry.
     */
    override fun onReceivedGuessDrawArtworkDeleteFailed(errMsg: String?, errNo: Int) {
        // failed delete
        stateFrameLayout?.setState(3)
    }

    /**
     * The header total is replaced with the likedNum given here rather than counted locally, and
     * only the liked item in the grid is refreshed.
     */
    override fun onReceivedWorkLiked(entity: ArtworkEntity, likedNum: Long) {
        tvLikeCount?.text = tvLikeCount?.context?.resources?.getString(R.string.guess_draw_home_show_like_count, NumberUtil.formatNumber(tvLikeCount?.context, likedNum))
        mAdapter.updateLike(entity)
    }
}
