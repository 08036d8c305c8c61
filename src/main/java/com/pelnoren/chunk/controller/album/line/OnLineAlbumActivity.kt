/*
 * Shows a user's online album as a four-column grid in which items can be selected, previewed,
 * deleted, added and reordered by dragging. initViews binds the layout and wires every control to
 * mPresenter, and the presenter answers through the IView methods here. Those methods switch the
 * StateFrameLayout state, stop the refresh spinner, fill the adapter and set the bottom button and
 * title checkbox. Drag gestures arrive through the OnItemDragListener methods, which forward to
 * the adapter. The adapter in turn reports selection toggles, finished swaps, the new sort order
 * and item taps back through its listener to the presenter.
 */
package com.pelnoren.chunk.controller.album.line

import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.CustomGridLayoutManager
import com.pelnoren.chunk.app.widget.recycler.GridDecoration
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.album.adapter.ItemTouchHelperCallback
import com.pelnoren.chunk.controller.album.adapter.OnLineAlbumAdapter
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.listener.OnItemDragListener
import com.pelnoren.chunk.controller.album.listener.OnLineChoiceClickListener
import com.pelnoren.party.R

import java.util.ArrayList

/**
 * 功能： 在线相册
 * 包名：com.pelnoren.chunk.controller.album.line
 * 文件名：OnLineAlbumActivity.kt
 */
class OnLineAlbumActivity : BaseMVPFrameActivity<OnLineAlbumContract.IPresenter, OnLineAlbumContract.IModel>(), OnLineAlbumContract.IView, OnItemDragListener {

    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var stateFrameLayout: StateFrameLayout? = null
    private var bottomOperationView: BaseTextView? = null
    private var pullToRefreshRecyclerView: RecyclerView? = null
    private var titleRightView: CheckBox? = null
    internal var viewGuideStub: ViewStub? = null

    /**
     * The same touchHelper is given to the adapter and attached to the grid in initViews.
     */
    private val itemTouchHelperCallback = ItemTouchHelperCallback(this, this)
    private val touchHelper = ItemTouchHelper(itemTouchHelperCallback)

    private val onLineAlbumAdapter = OnLineAlbumAdapter(touchHelper, object : OnLineChoiceClickListener {
        // Toggles the entity's own isSelected flag, ignoring p and b, then lets the presenter
        // recheck the selection; a null entity is ignored.
        override fun choice(info: LocalAlbumEntity?, p: Int, b: Boolean) {
            info?.let {
                it.isSelected = !it.isSelected
                mPresenter.onCheckSelection()
            }
        }

        // Reports a finished move as the moved item's id plus the id of the item now before it;
        // when targetPositionPreviousItem is null an empty string is sent instead.
        override fun onItemSwapped(item: LocalAlbumEntity, targetPositionPreviousItem: LocalAlbumEntity?) {
            mPresenter.onDrag(item.id, targetPositionPreviousItem?.id ?: "")
        }

        override fun onUpdateSort(mInfo: ArrayList<LocalAlbumEntity>) {
            mPresenter.onUpdateSort(mInfo)
        }

        // A tap on an item passes the grid and the tapped position to the presenter's onPreview.
        override fun onClickItem(p: Int) {
            mPresenter.onPreview(pullToRefreshRecyclerView, p)
        }
    })


    override fun initViews() {
        supportStatusBar(true)
        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.on_line_album_layout)
        supportTitleView(findViewById(R.id.rlTitleView), true)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        // The spinner is shown from the start while pull-to-refresh stays disabled; each of the
        // three recoverRequestUserOnlinePhoto methods turns it off again.
        swipeRefreshSmartMoreLayout?.let {
            it.setRefreshing(true)
            it.setCanRefresh(false)
        }

        viewGuideStub = findViewById(R.id.viewGuideStub)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        stateFrameLayout?.let {
            // Retry puts the state layout into state 1, restarts the spinner and asks the
            // presenter to request the album again.
            it.resetOnRetryListener {
                stateFrameLayout?.setState(1)
                swipeRefreshSmartMoreLayout?.setRefreshing(true)
                mPresenter.onReRequestAlbumData()
            }
        }

        bottomOperationView = findViewById(R.id.bottomOperationView)
        bottomOperationView?.setOnClickListener(mClickListener)

        titleRightView = findViewById(R.id.titleRightView)
        // The title checkbox doubles as the edit-mode switch, and its checked state goes straight
        // to the presenter.
        titleRightView?.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.onSwitchEditMode(isChecked)
        }

        pullToRefreshRecyclerView = findViewById(R.id.recyclerView)
        pullToRefreshRecyclerView?.let {
            val mLayoutManager = CustomGridLayoutManager(it.context, 4)
            // With no item animator, swaps and selection refreshes redraw without change
            // animations.
            it.itemAnimator = null

            // Attaching the helper lets it track touch gestures on this grid.
            touchHelper.attachToRecyclerView(it)
            it.layoutManager = mLayoutManager
            it.addItemDecoration(GridDecoration(DipPxConversion.dip2px(1f), 0, 1))
            it.adapter = onLineAlbumAdapter
        }

        findViewById<View>(R.id.closeView).setOnClickListener(mClickListener)
        // The title checkbox starts hidden and empty until the presenter calls setRightText.
        setRightTextGone()
    }

    override fun provideModel(): OnLineAlbumContract.IModel {
        return OnLineAlbumModel()
    }

    override fun providePresenter(): OnLineAlbumContract.IPresenter {
        return OnLineAlbumPresenter()
    }

    override fun initData() {

    }

    /**
     * Shared by the close view, the bottom button and the inflated guide; a view with any other id
     * is hidden when tapped.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.closeView -> {
                    finish()
                }
                R.id.bottomOperationView -> {
                    // The bottom button's two modes differ only in its text: if it reads
                    // R.string.add a tap adds, otherwise it deletes, so the last setBottomText
                    // call decides which action runs.
                    if (TextUtils.equals(getString(R.string.add), bottomOperationView?.text)) {
                        mPresenter.onClickAdd()
                    } else {
                        mPresenter.onClickDelete()
                    }
                }
                else -> {
                    v?.visibility = View.GONE
                }
            }
        }
    }

    override fun onStartDragging(position: Int) {
        onLineAlbumAdapter.onItemDraggingStarted(position)
    }

    override fun onItemSwap(fromPosition: Int, toPosition: Int) {
        onLineAlbumAdapter.onItemSwap(fromPosition, toPosition)
    }

    override fun onEndDragging() {
        onLineAlbumAdapter.onItemDraggingFinished()
    }

    /**
     * The presenter decides whether dragging is allowed.
     */
    override fun getNeedDrag(): Boolean {
        return mPresenter.needDrag()
    }

    /**
     * Sets state 3, stops the spinner and hands the fetched list to the adapter.
     */
    override fun recoverRequestUserOnlinePhoto(info: ArrayList<LocalAlbumEntity>) {
        stateFrameLayout?.setState(3)
        swipeRefreshSmartMoreLayout?.setRefreshing(false)

        onLineAlbumAdapter.setData(info)
    }

    /**
     * Placing the guide over the first grid item needs real sizes and positions. The work
     * therefore waits for the next global layout, and the listener removes itself so it runs only
     * once.
     */
    override fun onShowNoviceGuide() {
        pullToRefreshRecyclerView?.let { rv ->
            rv.viewTreeObserver?.let {
                it.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        rv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val xOffset = rv.left
                        val yOffset = rv.top
                        val data = IntArray(2)
                        rv.getLocationOnScreen(data)

                        // A ViewStub inflates only once, so this method must run at most once per
                        // activity.
                        var inflate = if (viewGuideStub != null) viewGuideStub?.inflate() else null
                        var rootView = if (inflate != null) inflate.findViewById<View>(R.id.rootView) else null
                        var frameView = if (rootView != null) rootView.findViewById<View>(R.id.frameView) else null

                        // With no laid-out children, the guide is still inflated but keeps the
                        // positions from its own layout.
                        if (rv.childCount != 0) {
                            val childAt = rv.getChildAt(0)
                            childAt?.let {
                                // the guide frame is a square sized to the larger side of the first item
                                val size = if (childAt.height > childAt.width) childAt.height else childAt.width
                                val layoutParams = frameView?.layoutParams as LinearLayout.LayoutParams
                                layoutParams.width = size
                                layoutParams.height = size
                                frameView!!.layoutParams = layoutParams

                                val view = rootView!!.findViewById<View>(R.id.frameHeadView)
                                val layoutParams2 = view.layoutParams as LinearLayout.LayoutParams
                                // measure(0, 0) uses UNSPECIFIED specs to get the head view's
                                // natural width before it is laid out.
                                view.measure(0, 0)
                                // Right-aligns the head view within the square: with size 200 and
                                // a measured width of 60, the left margin becomes 140.
                                layoutParams2.leftMargin = size - view.measuredWidth
                                view.layoutParams = layoutParams2

                                val rootViewLayoutParams = rootView.layoutParams as LinearLayout.LayoutParams
                                // The guide root is offset by the grid's position inside its
                                // parent plus the grid's position on screen.
                                rootViewLayoutParams.leftMargin = xOffset + data[0]
                                rootViewLayoutParams.topMargin = yOffset + data[1]
                                rootView.layoutParams = rootViewLayoutParams
                            }
                        }

                        // Taps on the inflated guide go to mClickListener.
                        inflate?.setOnClickListener(mClickListener)
                    }
                })
            }
        }
    }

    /**
     * Failure sets state 2 and stops the spinner; the adapter keeps whatever data it already
     * holds.
     */
    override fun recoverRequestUserOnlinePhotoFailed() {
        stateFrameLayout?.setState(2)
        swipeRefreshSmartMoreLayout?.setRefreshing(false)
    }

    /**
     * An empty album sets state 4 and hides the title checkbox; INVISIBLE keeps the checkbox's
     * space in the title bar.
     */
    override fun recoverRequestUserOnlinePhotoEmpty() {
        stateFrameLayout?.setState(4)
        swipeRefreshSmartMoreLayout?.setRefreshing(false)
        titleRightView?.visibility = View.INVISIBLE
    }

    /**
     * Passes the flag on to the adapter's notify.
     */
    override fun recoverSelectionBox(b: Boolean) {
        onLineAlbumAdapter.notify(b)
    }

    /**
     * Shows the button with its normal, checked background.
     */
    override fun setBottomText(stringResId: Int) {
        bottomOperationView?.let {
            it.text = getString(stringResId)
            it.visibility = View.VISIBLE
            it.setBackgroundResource(R.drawable.shape_solid_none_stroke_17)
        }
    }

    override fun setBottomText(stringResId: Int, formatArgs: Any) {
        bottomOperationView?.let {
            it.text = getString(stringResId, formatArgs)
            it.visibility = View.VISIBLE
            // formatArgs is compared as Any, so only a boxed Int 0 matches: 0 gives the unchecked
            // background, while 3 gives the normal one.
            if (formatArgs == 0) {
                it.setBackgroundResource(R.drawable.shape_solid_none_stroke_17_unchecked)
            } else {
                it.setBackgroundResource(R.drawable.shape_solid_none_stroke_17)
            }
        }
    }

    override fun setBottomTextGone() {
        bottomOperationView?.visibility = View.GONE
    }

    override fun setRightText(stringResId: Int) {
        titleRightView?.let {
            it.setText(stringResId)
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Clears the text as well as hiding the checkbox.
     */
    override fun setRightTextGone() {
        titleRightView?.let {
            titleRightView?.text = ""
            it.visibility = View.GONE
        }
    }
}
