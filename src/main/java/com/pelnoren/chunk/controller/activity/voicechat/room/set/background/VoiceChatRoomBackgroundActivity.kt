/*
 * Shows a three-column grid of room backgrounds, lets the user pick one, and asks the presenter to
 * apply it. open() puts the room id and the current background id into the intent, and the
 * presenter reads them before the view is built. The presenter later pushes the list into
 * onReceivedBackgrounds. The adapter keeps the current pick until the confirm button hands it back
 * to the presenter. The back button on the title bar and a successful change both end with the
 * presenter asking this activity to finish.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.background

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.GridDecorationWithLastBottom
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.activity.voicechat.room.set.background.VoiceChatRoomBackgroundContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.room.set.background.VoiceChatRoomBackgroundContract.IPresenter
import com.pelnoren.chunk.controller.activity.voicechat.room.set.background.VoiceChatRoomBackgroundContract.IView
import com.pelnoren.chunk.controller.adapter.roomsub.background.ChangeRoomBackgroundAdapter
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity
import com.pelnoren.party.R
import java.io.Serializable

class VoiceChatRoomBackgroundActivity : BaseMVPFrameActivity<IPresenter, IModel>(), IView {

    /**
     * The adapter is created on first use with 10dp converted to pixels. It holds both the list
     * and the selected id, so the confirm handler reads the pick from it.
     */
    private val mAdapter by lazy { ChangeRoomBackgroundAdapter(DipPxConversion.dip2px(10.toFloat())) }
    private var voiceChatRoomRootLayout: View? = null
    private var voiceChatRoomContent: RecyclerView? = null
    private var titleView: DesignV100TitleView? = null
    private var voiceChatRoomConfirm: BaseTextView? = null

    companion object {
        /**
         * When a launcher is given, the caller receives the RESULT_OK set after a successful
         * change; with null, the screen starts without a result channel. A null roomId makes the
         * presenter close the screen at once.
         */
        fun open(activity: Activity, roomId: String?, roomBgId: Int?, activityResultLauncher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(activity, VoiceChatRoomBackgroundActivity::class.java)
            intent.putExtra("roomId", roomId)
            // Cast to Serializable so a null id can be stored. The presenter reads it with
            // getIntExtra and a default of 0, so a missing id becomes 0, while -1 closes the
            // screen.
            intent.putExtra("id", roomBgId as Serializable?)
            if(activityResultLauncher != null){
                activityResultLauncher.launch(intent)
            }else{
                activity.startActivity(intent)
            }
            // Zero resource ids turn off the opening transition.
            activity.overridePendingTransition(0, 0)
        }
    }

    override fun provideModel(): IModel {
        return VoiceChatRoomBackgroundModel()
    }

    override fun providePresenter(): IPresenter {
        return VoiceChatRoomBackgroundPresenter()
    }

    override fun initViews() {
        setContentView(R.layout.activity_voice_chat_room_background)
        supportStatusBar(true)
        voiceChatRoomRootLayout = findViewById(R.id.voiceChatRoomBackgroundActivity_fl_root)
        voiceChatRoomContent = findViewById(R.id.voiceChatRoomBackgroundActivity_rv_content)
        titleView = findViewById(R.id.titleView)
        voiceChatRoomConfirm = findViewById(R.id.voiceChatRoomBackgroundActivity_tv_change)

        supportTitleView(voiceChatRoomRootLayout, true)
        // Item animations are off, so refreshing the selection redraws cells without change
        // animations.
        voiceChatRoomContent?.itemAnimator = null
        voiceChatRoomContent?.layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        val itemSpacing = DipPxConversion.dip2px(6.toFloat())
        val bottomSpacing = DipPxConversion.dip2px(150.toFloat())
        // Cells get 6dp of spacing, and the decoration is given 150dp of bottom spacing; both are
        // converted to pixels first.
        voiceChatRoomContent?.addItemDecoration(GridDecorationWithLastBottom(itemSpacing, bottomSpacing))
        voiceChatRoomContent?.adapter = mAdapter

        voiceChatRoomConfirm?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) {
                    return
                }
                // Sends the adapter's current pick. The model ignores -1, and only a successful
                // request closes the screen.
                mPresenter.changeRoomBackground(mAdapter.getSelectingItem())
            }

        })
        titleView?.setOnLeftOperateClickListener(object : DesignV100TitleView.OnOperateClickListener{
            override fun onOperateClicked() {
                mPresenter.handleBackPressed()
            }

        })
    }

    override fun initData() {

    }

    override fun onReceivedBackgrounds(backgrounds: MutableList<RoomBackGroundInfoEntity>, selectId: Int) {
        mAdapter.refresh(backgrounds, selectId)
    }
}
