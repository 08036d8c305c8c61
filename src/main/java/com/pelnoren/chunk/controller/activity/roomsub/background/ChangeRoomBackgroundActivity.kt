/*
 * Shows the backgrounds a room can use in a three-column grid and lets the user pick one and
 * confirm it. The activity only wires up the views and forwards user actions. The confirm button
 * sends the adapter's selected id to the presenter, and the title bar's left action also goes to
 * the presenter. The presenter pushes the list and the preselected value back through
 * onReceivedBackgrounds. The model and presenter instances come from provideModel and
 * providePresenter.
 */
package com.pelnoren.chunk.controller.activity.roomsub.background

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.GridDecorationWithLastBottom
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.adapter.roomsub.background.ChangeRoomBackgroundAdapter
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity
import com.pelnoren.party.R

class ChangeRoomBackgroundActivity : BaseMVPFrameActivity<ChangeRoomBackgroundContract.IPresenter, ChangeRoomBackgroundContract.IModel>(), ChangeRoomBackgroundContract.IView {

    /**
     * Created on first use in initViews; 10dp is converted to pixels once and passed to the
     * adapter's constructor.
     */
    private val mAdapter: ChangeRoomBackgroundAdapter by lazy {
        ChangeRoomBackgroundAdapter(DipPxConversion.dip2px(10F))
    }

    private var changeRoomRootLayout: View? = null
    private var changeRoomContent: RecyclerView? = null
    private var titleView: DesignV100TitleView? = null
    private var changeRoomConfirm: BaseTextView? = null

    override fun provideModel(): ChangeRoomBackgroundContract.IModel {
        return ChangeRoomBackgroundModel()
    }

    override fun providePresenter(): ChangeRoomBackgroundContract.IPresenter {
        return ChangeRoomBackgroundPresenter()
    }

    override fun initViews() {
        setContentView(R.layout.activity_change_room_background)
        supportStatusBar(true)
        changeRoomRootLayout = findViewById(R.id.changeRoomBackgroundActivity_fl_root)
        changeRoomContent = findViewById(R.id.changeRoomBackgroundActivity_rv_content)
        titleView = findViewById(R.id.titleView)
        changeRoomConfirm = findViewById(R.id.changeRoomBackgroundActivity_tv_change)
        supportTitleView(changeRoomRootLayout, true)

        // With no item animator, items rebound after a selection change are redrawn without the
        // default change animation.
        changeRoomContent?.itemAnimator = null
        changeRoomContent?.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        val innerItemSpace = DipPxConversion.dip2px(6F)
        val outerItemSpace = DipPxConversion.dip2px(150F)
        changeRoomContent?.addItemDecoration(GridDecorationWithLastBottom(
            innerItemSpace,
            outerItemSpace
        ))
        changeRoomContent?.adapter = mAdapter
        val clickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // A click that arrives without a view is ignored.
                v?:return
                val selectingId = mAdapter.getSelectingItem()
                mPresenter.changeRoomBackground(selectingId)
            }
        }
        changeRoomConfirm?.setOnClickListener(clickListener)
        titleView?.setOnLeftOperateClickListener(object : DesignV100TitleView.OnOperateClickListener{
            override fun onOperateClicked() {
                mPresenter.handleBackPressed()
            }
        })
    }

    override fun initData() {
    }

    /**
     * Replaces the grid's content; selecting is handed to the adapter together with the list.
     */
    override fun onReceivedBackgrounds(
        backgrounds: List<RoomBackGroundInfoEntity>,
        selecting: Int
    ) {
        mAdapter.refresh(backgrounds, selecting)
    }
}
