/*
 * Shows the current user's medal wall: a collapsing header with avatar, nickname and acquired
 * count, a chat-area medal slot, a horizontal strip of profile medals, a tab strip of categories
 * and a ViewPager2 whose pages are MedalWallFragment instances. The presenter loads the wall and
 * answers through onReceivedMyWallSucceed or onReceivedMyWallFailed; the success path fills the
 * header, rebuilds the pager adapter and may jump to a requested category. Pages reach the
 * presenter through this activity, which implements MedalWallFragmentCallback and forwards those
 * calls. The fragment map, lastPos and the page callback are shared state, and tab highlighting,
 * tab scrolling and pull-to-refresh all key off the pager's current item.
 */
package com.pelnoren.chunk.controller.activity.users.medal

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.CenterLayoutManager
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.users.medal.MedalWallContract.IModel
import com.pelnoren.chunk.controller.activity.users.medal.MedalWallContract.IPresenter
import com.pelnoren.chunk.controller.activity.users.medal.MedalWallContract.IView
import com.pelnoren.chunk.controller.activity.users.medal.adapter.MedalWallInformationAdapter
import com.pelnoren.chunk.controller.activity.users.medal.adapter.top.MedalWallTitleAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.chunk.controller.activity.users.medal.fr.MedalWallFragment
import com.pelnoren.chunk.controller.activity.users.medal.fr.MedalWallFragmentCallback
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.party.R

/**
 * Acts both as the MVP view and as the callback every page fragment holds; views come from
 * meadl_wall_layout, which initViews installs, so the lazy lookups below must not be read before
 * that call.
 */
class MedalWallActivity :
    BaseMVPFrameActivity<IPresenter, IModel>(), IView, MedalWallFragmentCallback {
    companion object {
        /**
         * Starts the screen without the data and key_1 extras that the other overloads add.
         */
        fun openActivity(context: Context?) {
            context?.startActivity(Intent(context, MedalWallActivity::class.java))
        }

        /**
         * 打开我的勋章墙页面
         */
        fun openActivity(wall: MedalWallsEntity?, context: Context?) {
            context?.let {
                val intent = Intent(context, MedalWallActivity::class.java)
                // The cast picks the Parcelable overload of putExtra, so MedalWallsEntity must be
                // Parcelable; a null wall still writes the data key.
                intent.putExtra("data", wall as Parcelable?)
                context.startActivity(intent)
            }
        }

        /**
         * 打开我的勋章墙页面
         */
        fun openActivity(wall: MedalWallsEntity?, category: String, context: Context?) {
            context?.let {
                val intent = Intent(context, MedalWallActivity::class.java)
                intent.putExtra("data", wall as Parcelable?)
                // key_1 holds the category string next to the wall under data.
                intent.putExtra("key_1", category)
                context.startActivity(intent)
            }
        }
    }

    /**
     * One listener serves the title buttons, the avatar and both adapters, so cases are told apart
     * only by view id; category rows are recognised by a WallCategoriesEntity tag, and a click on
     * those ids without that tag does nothing.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.medalWallActivity_actRoot, R.id.medalWallActivity_root -> {
                    (v.tag as? WallCategoriesEntity)?.let {
                        // The presenter returns the page for the tapped category, or null to stay
                        // put; the jump is not animated and still fires onPageChangeCallback,
                        // which moves the tab highlight.
                        val integer =
                            (mPresenter as IPresenter).onRequestTitleMyWall(it)?.toInt()
                        integer?.let {
                            medalWallActivity_viewPager2?.setCurrentItem(it, false)
                        }
                    }
                }

                R.id.medalWallActivity_back -> finish()
                R.id.medalWallActivity_chatWall -> (mPresenter as IPresenter).onClickedChat()
                R.id.medalWallActivity_information, R.id.medalWallInformationAdapter_medalWallView -> (mPresenter as IPresenter).onClickedInformation()
                R.id.medalWallActivity_userHead -> {
                    // The panel is built from the locally stored user, so nothing opens when no
                    // user entity is available.
                    BaseUserConfig.ins().newUserEntity()?.let {
                        UserPanelDialog.show(
                            this@MedalWallActivity,
                            "medal",
                            it.userId,
                            it,
                            false,
                            null
                        )
                    }
                }
            }
        }
    }

    /**
     * Page-level state holder: initViews starts it at state 3 with the content root hidden, the
     * retry click moves it to state 1, and the load callbacks switch it to 2 or 3.
     */
    private val medalWallActivity_nestedStateFrameLayout: NestedStateFrameLayout? by lazy {
        findViewById(R.id.medalWallActivity_nestedStateFrameLayout)
    }
    private val medalWallActivity_constraintLayout: View? by lazy {
        findViewById(R.id.medalWallActivity_constraintLayout)//title
    }
    private val medalWallActivity_materialTabBg: View? by lazy {
        findViewById(R.id.medalWallActivity_materialTabBg)
    }
    private val medalWallActivity_titleView: BaseTextView? by lazy {
        findViewById(R.id.medalWallActivity_titleView)
    }
    private val medalWallActivity_number: ColorfulTextView? by lazy {
        findViewById(R.id.medalWallActivity_number)
    }//headView
    private val medalWallActivity_userHead: ImageView? by lazy {
        findViewById(R.id.medalWallActivity_userHead)
    }
    private val medalWallActivity_nicknameView: NicknameView? by lazy {
        findViewById(R.id.medalWallActivity_nicknameView)
    }
    private val medalWallActivity_root: View? by lazy {
        findViewById(R.id.medalWallActivity_root)
    }
    private val medalWallActivity_chat: MedalWallView? by lazy {
        findViewById(R.id.medalWallActivity_chat)
    }
    private val medalWallActivity_settingInformation: View? by lazy {
        findViewById(R.id.medalWallActivity_settingInformation)
    }
    private val medalWallActivity_chatSetting: View? by lazy {
        findViewById(R.id.medalWallActivity_chatSetting)
    }
    private var medalWallActivity_informationList: RecyclerView? = null
    private val medalWallInformationAdapter = MedalWallInformationAdapter(mClickListener)//我的勋章墙信息栏
    private var medalWallActivity_viewPager2: ViewPager2? = null//勋章墙内容区域
    private val medalWallTitleAdapter = MedalWallTitleAdapter(mClickListener) //勋章墙头
    private var medalWallActivity_recyclerView: RecyclerView? = null
    private val medalWallActivity_swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? by lazy {
        findViewById(R.id.medalWallActivity_swipeRefreshSmartMoreLayout)
    }
    /**
     * Last app-bar offset seen, so repeated callbacks with an unchanged offset skip the alpha
     * work.
     */
    private var preOffset = 0
    override fun initViews() {
        supportStatusBar(false)
        // Must run before any lazy view field is first read; a lazy read made earlier would cache
        // null for the rest of the activity's life.
        setContentView(R.layout.meadl_wall_layout)
        findViewById<View>(R.id.medalWallActivity_topRoot)?.let {
            supportTitleView(it, true)
        }
        findViewById<AppBarLayout>(R.id.medalWallActivity_appbar)?.let {
            it.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (preOffset != verticalOffset) {
                    preOffset = verticalOffset
                    // fraction is how far the bar has collapsed, clamped to 0..1; with height 400
                    // and offset -100 it is 0.25, so tab background and header drop to alpha 0.5
                    // while the title rises to 0.5, and from offset -200 on the header is hidden
                    // and the title fully shown.
                    val fraction = maxOf(
                        0f,
                        minOf(1f, -verticalOffset * 1.0f / it.height)
                    )
                    medalWallActivity_materialTabBg?.alpha = maxOf(0f, 1f - fraction * 2)
                    medalWallActivity_constraintLayout?.alpha = maxOf(0f, 1f - fraction * 2)
                    medalWallActivity_titleView?.alpha = maxOf(0f, fraction * 2)
                }
            })
        }
        //<editor-fold desc="标题">
        findViewById<View>(R.id.medalWallActivity_back)?.let {
            it.setOnClickListener(mClickListener)
        }
        findViewById<View>(R.id.medalWallActivity_chatWall)?.let {
            it.setOnClickListener(mClickListener)
        }
        findViewById<View>(R.id.medalWallActivity_information)?.let {
            it.setOnClickListener(mClickListener)
        }
        //</editor-fold>
        //<editor-fold desc="下拉刷新 控制器">
        medalWallActivity_swipeRefreshSmartMoreLayout?.let {
            it.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Refresh goes to the fragment of the current page as found in map; a page
                    // that has not been created yet gets no call.
                    medalWallActivity_viewPager2?.let { viewPager2 ->
                        map[viewPager2.currentItem]?.onRefresh()
                    }
                }

                override fun onLoadMore() {
                }
            })
            // Pull-to-refresh starts disabled; the spinner is driven from this activity through
            // setRefreshing and the load callbacks.
            it.setCanRefresh(false)
            it.setRefreshing(false)
        }
        //</editor-fold>
        //<editor-fold desc="状态">
        medalWallActivity_nestedStateFrameLayout?.let {
            // Starts in state 3 with the content root hidden and the spinner running until the
            // presenter reports back.
            it.setState(3)
            medalWallActivity_root?.visibility = View.GONE
            medalWallActivity_swipeRefreshSmartMoreLayout?.setRefreshing(true)
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    // Retry shows state 1, hides the content again, restarts the spinner and
                    // reissues the wall request through the presenter.
                    it.setState(1)
                    medalWallActivity_root?.visibility = View.GONE
                    medalWallActivity_swipeRefreshSmartMoreLayout?.setRefreshing(true)
                    (mPresenter as IPresenter).onRequestMyWall()
                }
            })
        }
        //</editor-fold>

        medalWallActivity_viewPager2 = findViewById<ViewPager2>(R.id.medalWallActivity_viewPager2)
            ?.apply {
                // The callback is attached before any adapter exists, so the first selection after
                // a load already goes through update; with saving off, pager position and adapter
                // state are not kept with the view hierarchy.
                registerOnPageChangeCallback(onPageChangeCallback)
                isSaveEnabled = false
            }
        //<editor-fold desc="获取用户数据">
        BaseUserConfig.ins().newUserEntity()?.let {
            medalWallActivity_nicknameView?.setNickname(it)
            medalWallActivity_userHead?.let { imageView ->
                medalWallActivity_titleView?.text = it.nickname
                ImageLoader.ins()
                    .displayImage(
                        it.portrait,
                        imageView,
                        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                            .displayer(CircleBitmapDisplayer())
                            .setDuplicateLoadUriToDisplay(false)
                            .build()
                    )
                imageView.setOnClickListener(mClickListener)
            }
        }
        //</editor-fold>
        medalWallActivity_informationList =
            findViewById<RecyclerView>(R.id.medalWallActivity_informationList)
                ?.apply {
                    adapter = medalWallInformationAdapter
                    layoutManager = LinearLayoutManager(this.context).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                    }
                }
        medalWallActivity_recyclerView =
            findViewById<RecyclerView>(R.id.medalWallActivity_recyclerView)
                ?.apply {
                    adapter = medalWallTitleAdapter
                    // update relies on this manager to smooth-scroll the selected tab into view.
                    layoutManager = CenterLayoutManager(this.context).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                    }
                }
    }

    override fun initData() {

    }

    override fun providePresenter(): IPresenter = MedalWallPresenter()

    override fun provideModel(): IModel = MedalWallModel()

    /*region 勋章墙点击事件*/
    override fun onClickedItem(tag: MedalWallsEntity) {
        // Page callbacks like this one are forwarded to the presenter unchanged.
        mPresenter.onClickedItem(tag)
    }
    /*endregion*/

    override fun getCallWallCategories(pos: Int): WallCategoriesEntity? {
        return mPresenter.getCallWallCategories(pos)
    }

    override fun onRequestFirstPage(): java.util.ArrayList<MedalWallsEntity>? {
        return (mPresenter as IPresenter).onRequestFirstPage()
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        medalWallActivity_swipeRefreshSmartMoreLayout?.let {
            it.setRefreshing(isRefreshing)
        }
    }

    override fun hasActivity(): Boolean {
        // A missing pager counts as position -1 and reports false; otherwise the title adapter
        // answers for the tab of the current page.
        val pos = medalWallActivity_viewPager2?.currentItem ?: -1
        return if (pos == -1) false else medalWallTitleAdapter.getItemEntity(pos)
    }

    override fun onReceivedMyWallFailed(hasSuccessful: Boolean) {
        // When false, state 2 is shown and the root is hidden; when true, state 3 is set, the same
        // as a successful load, and the root keeps its current visibility. The spinner stops
        // either way.
        if (!hasSuccessful) {
            medalWallActivity_nestedStateFrameLayout?.setState(2)
            medalWallActivity_root?.visibility = View.GONE
        } else {
            medalWallActivity_nestedStateFrameLayout?.setState(3)
        }
        medalWallActivity_swipeRefreshSmartMoreLayout?.setRefreshing(false)
    }

    //<editor-fold desc="用户数据">
    override fun onReceivedMyWallSucceed(
        entity: MedalWallEntity,
        formMedal: MedalWallsEntity?,
        category: String?
    ) {
        medalWallActivity_number?.let { it.text = entity.acquiredTotal.toString() }
        medalWallActivity_root?.visibility = View.VISIBLE
        medalWallActivity_nestedStateFrameLayout?.setState(3)
        medalWallActivity_swipeRefreshSmartMoreLayout?.setRefreshing(false)
        val chatArea = entity.chatArea
        // A null or empty chat area shows the setting entry instead; otherwise only its first
        // medal is displayed.
        if (chatArea.isNullOrEmpty()) {
            medalWallActivity_chatSetting?.visibility = View.VISIBLE
            medalWallActivity_chat?.visibility = View.GONE
        } else {
            medalWallActivity_chat?.setLevel(chatArea[0], true)
            medalWallActivity_chatSetting?.visibility = View.GONE
            medalWallActivity_chat?.visibility = View.VISIBLE
        }
        val profilePage = entity.profilePage
        // Same rule for profile medals: an empty list shows the setting entry, otherwise the
        // adapter gets the whole list.
        if (profilePage.isNullOrEmpty()) {
            medalWallActivity_informationList?.visibility = View.GONE
            medalWallActivity_settingInformation?.visibility = View.VISIBLE
        } else {
            medalWallInformationAdapter.setData(profilePage)
            medalWallActivity_settingInformation?.visibility = View.GONE
            medalWallActivity_informationList?.visibility = View.VISIBLE
        }
        entity.categories?.let { array ->
            if (category == null && array.isNotEmpty()) {
                array[0].setSelect(true)
            }
            medalWallTitleAdapter.setData(array)
            map.clear()
            medalWallActivity_viewPager2?.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = array.size
                override fun createFragment(position: Int): Fragment {
                    // Each position keeps one fragment per load; it receives its index and this
                    // activity as callback.
                    return map[position] ?: run {
                        val fragment = MedalWallFragment(position, this@MedalWallActivity)
                        map[position] = fragment
                        fragment
                    }
                }
            }
        }
        // lastPos is set to the match before the jump, so onPageChangeCallback passes that index
        // to update as both previous and new page; if several categories match, the last one wins.
        if (entity.categories != null && category != null) {
            entity.categories.forEachIndexed { index, wallCategoriesEntity ->
                if (wallCategoriesEntity.category == category) {
                    lastPos = index
                    medalWallActivity_viewPager2?.let {
                        it.setCurrentItem(index, false)
                    }
                }
            }
        }

    }

    //</editor-fold>
    override fun handleActivityResultChat(id: Int?, array: ArrayList<SimpleMedalWallEntity>?) {
        // Same visibility rule as the chat area in onReceivedMyWallSucceed; id is not read here.
        if (array.isNullOrEmpty()) {
            medalWallActivity_chatSetting?.visibility = View.VISIBLE
            medalWallActivity_chat?.visibility = View.GONE
        } else {
            medalWallActivity_chat?.setLevel(array[0], true)
            medalWallActivity_chatSetting?.visibility = View.GONE
            medalWallActivity_chat?.visibility = View.VISIBLE
        }
    }

    override fun handleActivityResultInformation(
        id: Int?,
        array: ArrayList<SimpleMedalWallEntity>?
    ) {
        // Mirrors the profile-page branch of a full load; id is not read here.
        if (array.isNullOrEmpty()) {
            medalWallActivity_informationList?.visibility = View.GONE
            medalWallActivity_settingInformation?.visibility = View.VISIBLE
        } else {
            medalWallInformationAdapter.setData(array)
            medalWallActivity_settingInformation?.visibility = View.GONE
            medalWallActivity_informationList?.visibility = View.VISIBLE
        }
    }

    override fun onReceivedHandleActivityResultOpen(openTagMedalWallsEntity: MedalWallsEntity?) {
        // A null result leaves the current page untouched.
        openTagMedalWallsEntity ?: return
        medalWallActivity_viewPager2?.let {
            // Only a page already created in map can be updated; update(-1, page) redraws the tab
            // strip with no previous tab and scrolls it to the current page.
            map[it.currentItem]?.let { medalWallFragment ->
                if (!medalWallFragment.updateSelect(openTagMedalWallsEntity)) {
                    //没有更新说明数据信息为空或者是  same目标 没有改变 所以直接强制刷新一次 table
                    update(-1, it.currentItem)
                }
            }
        }
    }

    /**
     * Page position to fragment. It is filled only in createFragment and cleared before a new
     * adapter is installed, so a second successful load creates its own fragments instead of
     * reusing the earlier ones.
     */
    private val map = ArrayMap<Int, MedalWallFragment>()

    /**
     * Page shown before the next selection; onPageSelected reads it and then overwrites it, and
     * onReceivedMyWallSucceed presets it when jumping to a category.
     */
    private var lastPos = 0

    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // Stays -1 until the first selection, so that selection notifies no previous fragment.
        private var firstPos = -1
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Moves the tab highlight from lastPos to the new page before lastPos is overwritten
            // below.
            update(lastPos, position)
            if (firstPos != -1) {
                try {
                    // lastPos still holds the previous page here, so this notifies the fragment
                    // being left: its new-medal marks, seen while it was shown, are cleared.
                    map[lastPos]?.onPageSelected()
                } catch (ex: Exception) {

                }
            }
            firstPos = position
            lastPos = position
        }
    }

    /**
     * Used by page changes and by forced refreshes: the title adapter redraws the old and new
     * tabs, then the strip scrolls to page through its layout manager, which is given a fresh
     * RecyclerView.State because none is kept here.
     */
    private fun update(lastPos: Int, page: Int) {
        medalWallTitleAdapter.update(lastPos, page)
        medalWallActivity_recyclerView?.layoutManager?.smoothScrollToPosition(
            medalWallActivity_recyclerView,
            RecyclerView.State(),
            page
        )
    }

}
