/*
 * Shows an online photo album as a four-column grid and passes user actions to an MVP presenter,
 * which answers through the IView callbacks here to change the page state, load or delete photos,
 * and switch between normal and edit mode. The adapter holds the photos and the selection indexes;
 * the activity reads and changes them while wiring two touch mechanisms onto one RecyclerView.
 * Long-press drag sorting runs through DragItemHelper, and in edit mode drag-to-select runs
 * through DragSelectTouchListener, with the sorter detached while a selection drag runs. When a
 * drag starts with other items selected, copies of up to two selected thumbnails fly onto the
 * dragged cell to form a stack. Presenter state updates set isLoading and isDelLoading, which gate
 * clicks and the back key, and a one-time guide overlay is inflated after the first layout.
 */
package com.pelnoren.chunk.controller.album.online

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.GridDecoration
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.album.adapter.OnlineAlbumAdapterV2
import com.pelnoren.chunk.controller.album.drag.DragItemHelper
import com.pelnoren.chunk.controller.album.drag.ItemTouchListener
import com.pelnoren.chunk.controller.album.drag.OnItemDragListener
import com.pelnoren.chunk.controller.album.drag.select.DragSelectTouchListener
import com.pelnoren.chunk.controller.album.drag.select.DragSelectionProcessor
import com.pelnoren.chunk.controller.album.info.OnlineAlbumPhotoEntity
import com.pelnoren.party.R

class OnlineAlbumActivity : BaseMVPFrameActivity<OnlineAlbumContract.IPresenter, OnlineAlbumContract.IModel>(), OnlineAlbumContract.IView {
    /**
     * Internal rather than private, so code outside this class in the same module can reach it;
     * its icon is also reset by updateBottomLayout whenever edit mode is redrawn.
     */
    internal var ivSelectAll: ImageView? = null
    private var tvRight: BaseTextView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    /**
     * Inflated at most once, by checkNeedShowGuide, after the first successful load for the user's
     * own album.
     */
    internal var onlineAlbumActivity_vs_guide: ViewStub? = null
    internal var rvAlbum: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var tvAddPhoto: BaseTextView? = null
    private var bottomLayout: ConstraintLayout? = null
    // 编辑状态下的页面
    private var clEditStatus: ConstraintLayout? = null
    private var tvDelete: BaseTextView? = null
    private var tvSelectNum: BaseTextView? = null
    /*** 新手引导页布局  */
    private var clNewFeatureInfo: View? = null
    private var titleNameView: BaseTextView? = null

    /**
     * True only while the last state from onReceiveUpdateState was 1; while set, clickListener
     * ignores every click except the closeView case below, and the back key is swallowed.
     */
    private var isLoading = false
    /**
     * Lets closeView and the back key still reach the presenter during a delete, even though
     * isLoading blocks everything else.
     */
    private var isDelLoading = false

    /**
     * Built in initSelect; it feeds range selections back into the adapter and re-attaches the
     * drag sorter when a selection drag ends.
     */
    private var mDragSelectionProcessor: DragSelectionProcessor? = null

    /**
     * Created in initSelect and added to the RecyclerView only when onDragPress starts a selection
     * drag in edit mode.
     */
    private var mDragSelectTouchListener: DragSelectTouchListener? = null

    /**
     * Preference key read with a default of true in checkNeedShowGuide and set to false once the
     * guide is actually shown, so the guide appears only the first time.
     */
    val FIRST_TIME_ALBUM = "first_time_album_tag"
    /**
     * Converted to pixels once; subtracted along with statusBarHeight when turning screen
     * coordinates into overlay coordinates in groupSelection and getView.
     */
    private val dp40 = DipPxConversion.dip2px(40f)

    /**
     * Lazy so the listeners, which reach mPresenter and the views, are attached the first time
     * initRecycler installs the adapter.
     */
    internal val mAdapter by lazy {
        OnlineAlbumAdapterV2().apply {
            setOnItemSelectListener(object : OnlineAlbumAdapterV2.OnItemSelectionListener {
                override fun onItemClick(position: Int) {
                    mPresenter.onPreview(rvAlbum, position)
                }

                // Only acts in edit mode; updateBottomLayout resets the select-all icon to
                // unselected, so the icon is set after that call to show the real state.
                override fun isSelectAll(isSelectAll: Boolean, count: Int) {
                    if (mPresenter.isEdit()) {
                        updateBottomLayout(true, count)
                        ivSelectAll?.setImageResource(if (isSelectAll) R.drawable.library_hq_select else R.drawable.library_hq_unselect)
                    }
                }

                override fun onItemDelete(entity: OnlineAlbumPhotoEntity) {
                    mPresenter.onReceiveItemDelete(entity)
                }
            })
            // Drops made outside edit mode are sent to the presenter one move at a time as the
            // item id and the id before it; in edit mode no single sort request is sent here.
            setOnDragListener { id, previousId ->
                if (!mPresenter.isEdit()) {
                    mPresenter.requestAlbumSortSingle(id, previousId)
                }
            }
        }
    }

    /**
     * Shared by initDrag, onEventDown, onDragPress and onSelectionFinished, which enable, detach
     * and re-attach it.
     */
    private val touchHelper by lazy { DragItemHelper().setDragMoveFlags(15) }

    override fun hasTryContentFrameLayout(): Boolean = true

    override fun providePresenter(): OnlineAlbumPresenter = OnlineAlbumPresenter()

    override fun provideModel(): OnlineAlbumModel = OnlineAlbumModel()

    override fun initData() {

    }

    /**
     * The swipe layout starts refreshing here and stops only when onReceiveOnlineAlbum arrives.
     */
    override fun initViews() {
        supportStatusBar(true)
        setContentView(R.layout.activity_online_album)

        supportTitleView(findViewById(R.id.rlTitleView), true)

        swipeRefreshLayout = findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshSmartMoreLayout?
        swipeRefreshLayout?.setRefreshing(true)
        titleNameView = findViewById<View>(R.id.titleNameView) as BaseTextView?
        tvRight = findViewById<View>(R.id.tvRight) as BaseTextView?
        stateFrameLayout = findViewById<View>(R.id.stateFrameLayout) as NestedStateFrameLayout?
        if (stateFrameLayout != null) {
            // A retry from the failed page asks the presenter again and puts the state layout back
            // to state 0 with the spinner on.
            stateFrameLayout!!.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mPresenter.requestOnlineAlbum()
                    stateFrameLayout?.setState(0)
                    swipeRefreshLayout?.setRefreshing(true)
                }
            })
            stateFrameLayout!!.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {

                }
            })
        }
        rvAlbum = findViewById<View>(R.id.recyclerView) as RecyclerView?
        bottomLayout = findViewById<View>(R.id.bottomLayout) as ConstraintLayout?
        tvAddPhoto = findViewById<View>(R.id.tvAddPhoto) as BaseTextView?
        onlineAlbumActivity_vs_guide = findViewById<View>(R.id.onlineAlbumActivity_vs_guide) as ViewStub?
        clEditStatus = findViewById<View>(R.id.clEditStatus) as ConstraintLayout?
        tvDelete = findViewById<View>(R.id.tvDelete) as BaseTextView?
        tvSelectNum = findViewById<View>(R.id.tvSelectNum) as BaseTextView?
        ivSelectAll = findViewById<View>(R.id.ivSelectAll) as ImageView?
        clNewFeatureInfo = findViewById(R.id.clNewFeatureInfo)
        // tvDelete gets no listener here; updateBottomLayout attaches clickListener to it only
        // while at least one item is selected.
        clNewFeatureInfo?.setOnClickListener(clickListener)
        findViewById<View>(R.id.ivClose).setOnClickListener(clickListener)
        findViewById<View>(R.id.closeView).setOnClickListener(clickListener)
        tvAddPhoto?.setOnClickListener(clickListener)
        tvRight?.setOnClickListener(clickListener)
        ivSelectAll?.setOnClickListener(clickListener)
        // Must run after rvAlbum is found, since initRecycler returns early when the RecyclerView
        // is missing.
        initRecycler()
        // Seeds the newbie prompt flag that edit mode and drag end read to decide whether
        // clNewFeatureInfo is shown.
        newbiePrompt = HelperUtils.getHelperAppInstance().needShowAlbumNewbiePrompt()
    }

    private fun initRecycler() {
        // Without a RecyclerView nothing else is set up, including selection and drag, so
        // touchHelper stays detached.
        val rvAlbum = this.rvAlbum ?: return
        // No item animator, so moves and range selections redraw at once instead of animating.
        rvAlbum.setItemAnimator(null)
        rvAlbum.setLayoutManager(GridLayoutManager(rvAlbum.context, 4))
        rvAlbum.addItemDecoration(GridDecoration(DipPxConversion.dip2px(1f), 0, 1))
        rvAlbum.setAdapter(mAdapter)
        // Keeps up to 40 spare holders of view type 0, so scrolling a four-column grid reuses
        // cells instead of inflating new ones.
        rvAlbum.recycledViewPool.setMaxRecycledViews(0, 40)
        // initSelect must come before the touch listener below, because onDragPress uses the
        // mDragSelectTouchListener it creates; initDrag attaches touchHelper to the RecyclerView.
        initSelect()
        initDrag()
        rvAlbum.addOnItemTouchListener(ItemTouchListener(rvAlbum, object : ItemTouchListener.OnItemClickListener {
            // Decides on each touch-down whether a long press may start a sort drag: only on the
            // user's own album, and in edit mode only when nothing is selected or the pressed cell
            // is already selected. Example: selection {2,5}, press at 7 gives false, press at 5
            // gives true.
            override fun onEventDown(pos: Int) {
                //根据条件是否可以拖动
                touchHelper.setLongPressDragEnabled(mPresenter.isSelf() && (!mPresenter.isEdit() || mAdapter.selection.isEmpty() || mAdapter.selection.contains(pos)))
            }

            // In edit mode a drag-press becomes a selection drag: the sorter is detached so the
            // two gestures do not compete, and the select listener is removed then added so it is
            // registered exactly once before the selection starts at pos.
            override fun onDragPress(view: View?, pos: Int) {
                if (mPresenter.isEdit() && mDragSelectTouchListener != null) {
                    touchHelper.attachToRecyclerView(null)
                    this@OnlineAlbumActivity.rvAlbum?.removeOnItemTouchListener(mDragSelectTouchListener!!)
                    this@OnlineAlbumActivity.rvAlbum?.addOnItemTouchListener(mDragSelectTouchListener!!)
                    mDragSelectTouchListener?.startDragSelection(pos)
                }
            }
        }))
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            // The closeView check runs before the isLoading check so leaving still works while a
            // delete is loading.
            if (view == null) return
            //删除加载中时，返回键优先响应
            if (isDelLoading && view.id == R.id.closeView) {
                mPresenter.onBack()
                return
            }

            //加载状态下，全部不响应
            if (isLoading) return
            when (view.id) {
                R.id.ivSelectAll -> mPresenter.onSelectAll(mAdapter.getItems())
                R.id.tvAddPhoto -> mPresenter.onClickAdd()
                R.id.tvRight -> {
                    // Re-read before the presenter switches modes, because onReceiveChangeToEdit
                    // uses this flag to show or hide clNewFeatureInfo.
                    newbiePrompt = HelperUtils.getHelperAppInstance().needShowAlbumNewbiePrompt()
                    mPresenter.onRightClick(mAdapter.getItems())
                }
                // The second argument is true only when every item in the adapter is selected.
                R.id.tvDelete -> mPresenter.onClickDelete(mAdapter.getSelectedPhotoIds(), mAdapter.countSelected == mAdapter.itemCount)
                R.id.closeView -> mPresenter.onBack()
                R.id.clNewFeatureInfo -> mPresenter.showNewFeatureDialog()
                // Hides the prompt, clears the local flag so drag end does not show it again, and
                // asks the helper to record that it was closed.
                R.id.ivClose ->{
                    clNewFeatureInfo?.visibility = View.GONE
                    newbiePrompt = false
                    HelperUtils.getHelperAppInstance().closeAlbumNewbiePrompt()
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while loading, except during a delete, and otherwise passed to the
            // presenter rather than closing the activity directly.
            if (isLoading && !isDelLoading) return true
            mPresenter.onBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initSelect() {
        val selectionHandler = object : DragSelectionProcessor.ISelectionHandler {
            // Exposes the adapter's own selection collection, so processor and adapter read the
            // same indexes.
            override val selection = mAdapter.selection

            override fun isSelected(index: Int): Boolean {
                return mAdapter.selection.contains(index)
            }

            // Forwards the whole range to the adapter; calledFromOnStart is not used.
            override fun updateSelection(start: Int, end: Int, isSelected: Boolean, calledFromOnStart: Boolean) {
                mAdapter.selectRange(start, end, isSelected)
            }
        }

        mDragSelectionProcessor = DragSelectionProcessor(selectionHandler)
                .withStartFinishedListener(object : DragSelectionProcessor.ISelectionStartFinishedListener {
                    override fun onSelectionStarted(start: Int, originalSelectionState: Boolean) {
                        super.onSelectionStarted(start, originalSelectionState)
                    }

                    // Re-attaches the sorter that onDragPress detached, so long-press sorting
                    // works again after a selection drag.
                    override fun onSelectionFinished(end: Int) {
                        //解除拖动选中后允许拖动排序
                        touchHelper.attachToRecyclerView(rvAlbum)
                    }
                })
                .withMode(DragSelectionProcessor.Mode.FirstItemDependentToggleAndUndo)
                .withCheckSelectionState(true)

        mDragSelectTouchListener = DragSelectTouchListener().withSelectListener(mDragSelectionProcessor)
    }

    private fun initDrag() {
        // The adapter is the data callback, so the helper moves items in mAdapter as the finger
        // moves.
        touchHelper.setDataCallback(mAdapter).setItemDragListener(object : OnItemDragListener {
            // Drag start order: stack the other selected thumbnails onto this cell, enlarge it to
            // 1.15 times over 200 ms, show the drag style with the selection size in edit mode,
            // hide the bottom bars, then let the adapter take the dragged items.
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                //移动的时候背后的图片显示
                if (viewHolder != null) {
                    groupSelection(viewHolder, pos)
                    val scaleAnim = ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.15f), PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.15f))
                    scaleAnim.duration = 200
                    scaleAnim.start()

                    //拖动时刷新选中状态下的图标
                    if (mPresenter.isEdit() && viewHolder is OnlineAlbumAdapterV2.ViewHolder) viewHolder.showDragStyle(mAdapter.selection.size)

                    refreshVisibleInScreenItems(false)
                    mAdapter.dragItems(pos)
                }
            }

            // Empty; reordering during the move is left to touchHelper and the adapter as data
            // callback.
            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            }

            // Resets the scale set at drag start, since the holder may be reused for other cells.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                viewHolder.itemView.scaleX = 1f
                viewHolder.itemView.scaleY = 1f

                // While RecyclerView is computing layout the adapter change is posted to run after
                // it, instead of changing the adapter in the middle of that pass.
                if (rvAlbum != null && rvAlbum!!.isComputingLayout) {
                    rvAlbum?.post { mAdapter.dragItemsEnd(pos) }
                } else {
                    mAdapter.dragItemsEnd(pos)
                }

                refreshVisibleInScreenItems(true)//拖动结束后刷新

                //结束拖动的时候隐藏拖动图标
                if (viewHolder is OnlineAlbumAdapterV2.ViewHolder) viewHolder.hideDragStyle()
                // A drop at position 0 scrolls the list back to the first cell.
                if(pos == 0){
                    rvAlbum?.scrollToPosition(pos)
                }
            }
        })
        touchHelper.attachToRecyclerView(rvAlbum)
    }

    override fun getAlbum() = mAdapter.photos

    /**
     * The bottom bar with the add button is shown only on the user's own album.
     */
    override fun setBottomLayoutStatus(isSelf: Boolean) {
        bottomLayout?.visibility = if (isSelf) View.VISIBLE else View.GONE
    }

    override fun setRightTextGone() {
        tvRight?.visibility = View.GONE
    }

    /**
     * Null and empty lists take the same branch: the empty layout is chosen by whether the album
     * is the user's own, and the right-hand button is hidden. For a non-empty list the right
     * button and the guide check are for the user's own album only, and the guide only on the
     * initial request.
     */
    override fun onReceiveOnlineAlbum(isInitialRequest: Boolean, album: List<OnlineAlbumPhotoEntity>?) {
        swipeRefreshLayout?.setRefreshing(false)
        if (album == null || album.isEmpty()) {
            stateFrameLayout?.setEmptyRes(if (mPresenter.isSelf()) R.layout.local_empty_layout else R.layout.line_empty_layout)
            stateFrameLayout?.setState(4)
            setRightTextGone()
        } else {
            stateFrameLayout?.setState(3)
            mAdapter.setData(album)
            if (mPresenter.isSelf()) {
                tvRight?.visibility = View.VISIBLE
                if(isInitialRequest){
                    checkNeedShowGuide()
                }
            }
        }
    }

    override fun onReceiveRefreshAlbumFromPreview(album: List<OnlineAlbumPhotoEntity>) {
        mAdapter.refreshDataFormPreview(album)
    }

    /**
     * Goes to the same state (4) as an empty load, keeping the empty layout set by the last load,
     * if any.
     */
    override fun onReceiveDelPhotos(ids: Array<String>) {
        mAdapter.delPhotos(ids)
        //数量等于0，弹出空页面
        if (mAdapter.itemCount == 0) {
            stateFrameLayout?.setState(4)
            setRightTextGone()
        }
    }

    /**
     * In edit mode the right-hand button becomes save-sort, the bottom bar switches to the delete
     * bar with zero selected, and the newbie prompt shows only if its flag is still set.
     */
    override fun onReceiveChangeToEdit() {
        mAdapter.setEdit(true)
        updateBottomLayout(true)
        tvRight?.setText(R.string.album_save_sort)
        titleNameView?.setText(R.string.edit_accompany)
        clNewFeatureInfo?.visibility = if(newbiePrompt){View.VISIBLE}else{View.GONE}
    }

    override fun onReceiveChangeToNormal() {
        mAdapter.setEdit(false)
        updateBottomLayout(false)
        tvRight?.setText(R.string.edit_accompany)
        titleNameView?.setText(R.string.user_daily_pic_str)
        clNewFeatureInfo?.visibility = View.GONE
    }

    /**
     * Acts as a toggle: when every item is already selected the selection is cleared, otherwise
     * all items are selected.
     */
    override fun onReceiveSelectAllOrClear() {
        if (mAdapter.countSelected == mAdapter.itemCount) mAdapter.unSelectAll()
        else mAdapter.selectAll()
    }

    /**
     * The count text is set in both modes; count defaults to 0, so entering edit mode from
     * onReceiveChangeToEdit shows zero selected and a disabled delete button.
     */
    internal fun updateBottomLayout(isEdit: Boolean, count: Int = 0) {
        tvSelectNum?.text = getString(R.string.album_select_count, count)
        if (isEdit) {
            tvAddPhoto?.visibility = View.GONE
            clEditStatus?.visibility = View.VISIBLE
            ivSelectAll?.setImageResource(R.drawable.library_hq_unselect)
            tvDelete?.apply {
                // With nothing selected, delete gets the inactive background and loses its
                // listener, so a tap does nothing; any selection restores both.
                if (count == 0) {
                    setBackgroundResource(R.drawable.shape_solid_20b_radius_16_5)
                    setOnClickListener(null)
                } else {
                    setBackgroundResource(R.drawable.shape_solid_ff583c_radius_16_5)
                    setOnClickListener(clickListener)
                }
            }
        } else {
            tvAddPhoto?.visibility = View.VISIBLE
            clEditStatus?.visibility = View.GONE
        }
    }

    /**
     * The parameter shadows the field, hence this. on assignment; isLoading becomes true only for
     * state 1 and false for every other state.
     */
    override fun onReceiveUpdateState(state: Int, isDelLoading: Boolean) {
        stateFrameLayout?.setState(state)
        isLoading = state == 1
        this.isDelLoading = isDelLoading
    }

    /**
     * Called with false at drag start and true at drag end; it hides or restores the bottom bar
     * and, in edit mode, refreshes checkbox visibility and shows the prompt again only when the
     * drag ended and the flag is still on.
     */
    private fun refreshVisibleInScreenItems(isVisible: Boolean) {
        if (mPresenter.isEdit()) {
            mAdapter.refreshCheckboxVisibility()
            clNewFeatureInfo?.visibility = if(isVisible && newbiePrompt) {View.VISIBLE} else{ View.GONE}
        }
        bottomLayout?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Set in initViews and on the right-button click from the helper, cleared by ivClose; read
     * when entering edit mode and at drag end.
     */
    private var newbiePrompt = false//是否显示引导新手模式框
    //item控件拖动组合推倒
    private fun groupSelection(viewHolder: RecyclerView.ViewHolder, focusPos: Int) {
        // Both bars are hidden first, even when there is nothing to stack and the method returns
        // early.
        bottomLayout?.visibility = View.GONE
        clNewFeatureInfo?.visibility = View.GONE
        val selectionList = mAdapter.selection
        var size = selectionList.size
        // Nothing selected means no stack; when the only selected item is the dragged one, the
        // condition below skips the stack too.
        if (size == 0) return
        val lastItemIndex = selectionList.last()
        // idx3 starts as the last selected index and idx2 as the one before it, skipping the
        // dragged position. Example: selection [3,7,9], drag at 5 gives idx3 = 9, idx2 = 7;
        // selection [3,7,9], drag at 7 gives idx2 = 3; selection [2,5], drag at 5 gives idx3 = 2
        // and idx2 = -1.
        if (lastItemIndex != focusPos || size != 1) {
            val item = mAdapter.getItem(focusPos) ?: return
            var item2: OnlineAlbumPhotoEntity? = null
            var item3: OnlineAlbumPhotoEntity? = null
            var idx2 = -1
            var idx3: Int = lastItemIndex

            item3 = mAdapter.getItem(idx3)

            if (size >= 2) {
                if (lastItemIndex != focusPos) {
                    idx2 = selectionList.elementAt(size - 2)
                    if (idx2 == focusPos) {
                        idx2 = selectionList.elementAtOrElse(size - 3) { -1 }
                        item2 = mAdapter.getItem(idx2)
                    } else {
                        item2 = mAdapter.getItem(idx2)
                    }
                } else {
                    idx3 = selectionList.elementAt(size - 2)
                    item3 = mAdapter.getItem(idx3)
                    idx2 = selectionList.elementAtOrElse(size - 3) { -1 }
                    item2 = mAdapter.getItem(idx2)
                }
                // When no second item was found, the one remaining image is moved into the second
                // slot so setImages gets it as the second url and null as the third. Example:
                // [2,5] dragging 5 ends with idx2 = 2, idx3 = -1.
                if (item2 == null) {
                    idx2 = idx3
                    item2 = item3
                    idx3 = -1
                    item3 = null
                }
            }

            // The flying copies are added to the RecyclerView's parent, and only when that parent
            // is a FrameLayout; otherwise none is added.
            val parent = rvAlbum?.parent as? FrameLayout
            val holder = viewHolder as? OnlineAlbumAdapterV2.ViewHolder
            val width = holder?.ivImage?.measuredWidth ?: 0
            val height = holder?.ivImage?.measuredHeight ?: 0
            val layoutManager = rvAlbum?.layoutManager as? GridLayoutManager
            val spanCount = layoutManager?.spanCount ?: 1
            val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
            val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
            val frame1ImgView = getView(idx3, item3, width, height, firstVisibleItemPosition, lastVisibleItemPosition, spanCount)
            val frame2ImgView = getView(idx2, item2, width, height, firstVisibleItemPosition, lastVisibleItemPosition, spanCount)

            if (frame1ImgView != null && parent != null) parent?.addView(frame1ImgView)
            if (frame2ImgView != null && parent != null) parent?.addView(frame2ImgView)

            // Target point is the dragged cell's screen position moved into overlay coordinates
            // with the same status bar and 40dp offset used in getView.
            val location = IntArray(2)
            viewHolder.itemView.getLocationOnScreen(location)
            val x = location[0].toFloat()
            val y = location[1] - statusBarHeight - dp40.toFloat()

            // When the flight ends, both copies are removed and the dragged holder shows its own
            // image with up to two stacked images, from the dragged item first, then item2 and
            // item3.
            val endAction = Runnable {
                if (parent != null) parent?.removeView(frame1ImgView)
                if (parent != null) parent?.removeView(frame2ImgView)

                if (viewHolder is OnlineAlbumAdapterV2.ViewHolder) {
                    val imgUrl1 = item.url
                    val imgUrl2 = item2?.url
                    val imgUrl3 = item3?.url
                    viewHolder.setImages(imgUrl1, imgUrl2, imgUrl3)
                }
            }
            frame1ImgView?.animate()?.apply{
                translationX(x)
                translationY(y)
                duration = 200
                withEndAction(endAction)
            }?.start()
            frame2ImgView?.animate()?.apply{
                translationX(x)
                translationY(y)
                duration = 200
                withEndAction(endAction)
            }?.start()
        }
    }

    /**
     * Returns null unless idx is at least 0 and the item exists; otherwise builds a center-cropped
     * copy of the thumbnail the size of the dragged image, placed where the source cell sits
     * relative to the visible range.
     */
    private fun getView(idx: Int, item: OnlineAlbumPhotoEntity?, width: Int, height: Int, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, spanCount: Int): ImageView? {
        var frameView: View? = null
        var frame1ImgView: ImageView? = null
        if (idx > -1 && item != null) {
            frame1ImgView = ImageView(this)
            ImageLoader.ins().displayImage(item.url, frame1ImgView, mAdapter.options)
            frame1ImgView.layoutParams = RelativeLayout.LayoutParams(width, height)
            frame1ImgView.scaleType = ImageView.ScaleType.CENTER_CROP

            // A visible source cell starts at its own screen position in overlay coordinates; if
            // its holder is not found, the location stays 0,0.
            if (firstVisibleItemPosition <= idx && lastVisibleItemPosition >= idx) {
                frameView = rvAlbum?.findViewHolderForAdapterPosition(idx)?.itemView
                val location = IntArray(2)
                if (frameView != null) {
                    frameView.getLocationOnScreen(location)
                }
                frame1ImgView.x = location[0].toFloat()
                frame1ImgView.y = location[1] - statusBarHeight - dp40.toFloat()
            } else if (idx > lastVisibleItemPosition) {
                //正常来说也就是比lastVisible大一行,所以隐藏在屏幕下面即可
                frame1ImgView.x = ((idx % spanCount + 1) * width - width).toFloat()
                frame1ImgView.y = DeviceConfig.displayHeightPixels() + 100f
            } else {
                frame1ImgView.x = ((idx % spanCount + 1) * width - width).toFloat()
                frame1ImgView.y = -100f
            }
        }
        return frame1ImgView
    }

    private fun checkNeedShowGuide(){
        // The flag defaults to true, so the guide is considered until the key is stored as false.
        if(HelperUtils.getHelperAppInstance().getBValue(FIRST_TIME_ALBUM,true)){
            val targetView = rvAlbum?:return
            targetView.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    //移除layout监听
                    targetView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val firstChild = if(targetView.childCount > 0){targetView.getChildAt(0)}else{null} ?: return
                    // The longer side of the first cell sizes the guide's frame, so the highlight
                    // fits one grid cell.
                    val childSideLength = Math.max(firstChild.width,firstChild.height)
                    //显示引导页
                    val guideLayoutView = onlineAlbumActivity_vs_guide?.inflate() ?: return
                    val frameImg = guideLayoutView.findViewById<View>(R.id.frameView)
                    frameImg?.let{
                        it.layoutParams?.let{
                            it.width = childSideLength
                            it.height = childSideLength
                            frameImg.layoutParams = frameImg.layoutParams
                        }
                    }
                    val photoTitle = guideLayoutView.findViewById<View>(R.id.frameHeadView)
                    photoTitle?.let {
                        // Measured with unspecified specs to get the natural width, so its left
                        // margin puts its right edge at the frame's right edge.
                        val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        it.measure(w, h)
                        (it.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                            params.leftMargin = childSideLength - it.measuredWidth
                        }
                    }
                    val rootView = guideLayoutView.findViewById<View>(R.id.rootView)
                    rootView?.let {
                        (it.layoutParams as? ViewGroup.MarginLayoutParams)?.let{
                            // The guide is placed at the RecyclerView's left and top plus its
                            // screen location, and the first-time flag is stored only on this
                            // path.
                            val paddingLeft = targetView.left
                            val paddingTop = targetView.top
                            val location = IntArray(2)
                            targetView.getLocationOnScreen(location)
                            it.leftMargin = paddingLeft + location[0]
                            it.topMargin =  paddingTop + location[1]
                            rootView.layoutParams = it
                            // Any tap on the guide removes it from its parent.
                            guideLayoutView.setOnClickListener(object : OnBaseClickListener(){
                                override fun onBaseClick(v: View?) {
                                    (guideLayoutView.parent as? ViewGroup)?.removeView(guideLayoutView)
                                }

                            })
                            HelperUtils.getHelperAppInstance().setValue(FIRST_TIME_ALBUM,false)
                            return
                        }
                    }
                    (guideLayoutView.parent as? ViewGroup)?.removeView(guideLayoutView)
                }
            })
        }
    }

}
