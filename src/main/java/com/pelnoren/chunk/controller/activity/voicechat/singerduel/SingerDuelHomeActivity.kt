/*
 * Hosts the singer duel section as a four-page ViewPager2 under a custom bottom tab bar, wrapped
 * in a pull-to-refresh layout. Callers start it through open, which puts a source string and an
 * optional invite into the intent. receiveParam and onNewIntent read these extras back, and the
 * invite is handed to the home page fragment once. initViews binds the views and starts loading
 * eight tab icons, and initData builds the pages and links page changes to the tab bar animation
 * and to whether refresh is allowed. Pages report their refreshing state back through a fragment
 * result, and a sound console plays a room effect from onStart, pauses it in onStop and is freed
 * in onDestroy.
 */
package com.pelnoren.chunk.controller.activity.voicechat.singerduel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.graphics.drawable.SafeBitmapDrawable
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.SingerDuelRefreshListener
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.home.SingerDuelHomeFragment
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.ranking.SingerDuelParentRankingFragment
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.SingerDuelParentRecordFragment
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.room.SingerDuelRoomFragment
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelSoundPoolConsole
import com.pelnoren.chunk.game.singerduel.console.impl.SingerDuelSoundPoolConsoleImp
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity
import com.pelnoren.party.R

/**
 * 唱歌达人 主页
 */
class SingerDuelHomeActivity : BaseActivity() {
    companion object {

        /**
         * Duration in milliseconds of the ChangeBounds transition that resizes tab icons.
         */
        const val nav_tab_duration = 100L
        /**
         * Page indices that must match the order of the fragmentList.add calls in initData,
         * because the pager position is used directly as the list index.
         */
        private const val POSITION_HOME = 0
        private const val POSITION_ROOM = 1
        private const val POSITION_RANKING = 2
        private const val POSITION_RECORD = 3

        /**
         * Number of tab bitmaps that initTabSafeBitmap loads, a selected and an unselected one for
         * each of the four tabs. animChangeNav does nothing until firstLoadNum reaches this value.
         */
        private const val tabMaxNum = 8

        @JvmStatic
        fun open(context: Context?, source: String? = null) {
            open(context, source, null)
        }

        @JvmStatic
        fun open(context: Context?, source: String? = null, inviteesEntity: SingerDuelForInviteesEntity?) {
            if (context == null) return
            val intent = Intent(context, SingerDuelHomeActivity::class.java)
            intent.putExtra("source", source)
            intent.putExtra("invite_data", inviteesEntity)
            if (context !is Activity) {
                //非activity上下文要添加标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }

    /**
     * Pull-to-refresh wrapper around the pager. Refresh is enabled only on the room and record
     * pages, and a pull is forwarded to the visible page.
     */
    private var srsmlSingerDuelHomeNav: SwipeRefreshSmartMoreLayout? = null

    private var ivSingerDuelHomeBg: ImageView? = null
    private var flSingerDuelHomeBack: FrameLayout? = null
    private var vpSingerDuelHomeContainer: ViewPager2? = null
    private var clSingerDuelHomeNav: ConstraintLayout? = null
    private var clSingerDuelHomeNavHome: ConstraintLayout? = null
    private var ivSingerDuelHomeNavHome: ImageView? = null
    private var tvSingerDuelHomeNavHome: BaseTextView? = null
    private var clSingerDuelHomeNavRanking: ConstraintLayout? = null
    private var ivSingerDuelHomeNavRanking: ImageView? = null
    private var tvSingerDuelHomeNavRanking: BaseTextView? = null
    private var clSingerDuelHomeNavRecord: ConstraintLayout? = null
    private var ivSingerDuelHomeNavRecord: ImageView? = null
    private var tvSingerDuelHomeNavRecord: BaseTextView? = null
    private var clSingerDuelHomeNavRoom: ConstraintLayout? = null
    private var ivSingerDuelHomeNavRoom: ImageView? = null
    private var tvSingerDuelHomeNavRoom: BaseTextView? = null


    /**
     * Decoded tab icons, filled in asynchronously by initTabSafeBitmap and swapped into the tab
     * ImageViews by isAnimTabStyle. releaseTabRes clears and recycles them.
     */
    private var tabHomeSelectedBitmap: SafeBitmapDrawable? = null
    private var tabHomeUnSelectedBitmap: SafeBitmapDrawable? = null
    private var tabRoomSelectedBitmap: SafeBitmapDrawable? = null
    private var tabRoomUnSelectedBitmap: SafeBitmapDrawable? = null
    private var tabRankingSelectedBitmap: SafeBitmapDrawable? = null
    private var tabRankingUnSelectedBitmap: SafeBitmapDrawable? = null
    private var tabRecordSelectedBitmap: SafeBitmapDrawable? = null
    private var tabRecordUnSelectedBitmap: SafeBitmapDrawable? = null

    /**
     * Count of tab icon loads that have reported success so far. Until it reaches tabMaxNum,
     * animChangeNav leaves the tab bar as setDefaultRes drew it.
     */
    private var firstLoadNum = 0
    private var source: String? = null
    /**
     * Invite carried in from an intent. It is held only until it is handed to the home fragment,
     * then set back to null.
     */
    private var mInviteesEntity: SingerDuelForInviteesEntity? = null

    /**
     * Pages of the pager in POSITION_* order; the list is assigned in initData.
     */
    private lateinit var fragmentList: MutableList<Fragment>


    /**
     * Reads the two extras that open writes.
     */
    override fun receiveParam() {
        source = intent.getStringExtra("source")
        mInviteesEntity = intent.getParcelableExtraCompat("invite_data", SingerDuelForInviteesEntity::class.java)
    }

    /**
     * For an intent delivered to the running activity, only the invite is read; source keeps the
     * value from the first launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mInviteesEntity = intent?.getParcelableExtraCompat("invite_data", SingerDuelForInviteesEntity::class.java)
        // The invite goes to the home page at index 0, and the field is cleared first so the same
        // invite is not delivered twice. When the intent carries no invite, nothing is sent.
        if (fragmentList.size > 0) {
            val invitees = mInviteesEntity
            if (invitees != null) {
                mInviteesEntity = null
                (fragmentList[0] as SingerDuelHomeFragment).notifyInvitees(invitees)
            }
        }

    }

    /**
     * The status bar is made translucent so the layout reaches behind it, which is why the back
     * button is pushed down by the status bar height further below.
     */
    override fun initViews() {
        //设置状态栏透明
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        // This only starts asynchronous loads whose callbacks set fields and touch no views, so it
        // can run before setContentView.
        initTabSafeBitmap()
        setContentView(R.layout.activity_singer_duel_home_layout)
        srsmlSingerDuelHomeNav = findViewById(R.id.srsmlSingerDuelHomeNav)
        //*********************back********************
        ivSingerDuelHomeBg = findViewById(R.id.ivSingerDuelHomeBg)
        SingerDuelConfig.Resources.displayImageResource("music_killers_room_bottom_bg.webp", ivSingerDuelHomeBg, false)

        flSingerDuelHomeBack = findViewById<FrameLayout>(R.id.flSingerDuelHomeBack).apply {
            setOnClickListener(mOnBaseClickListener)
        }

        vpSingerDuelHomeContainer = findViewById(R.id.vpSingerDuelHomeContainer)
        //****************************************tabBar*********************************************//
        clSingerDuelHomeNav = findViewById(R.id.clSingerDuelHomeNav)
        clSingerDuelHomeNavHome = findViewById<ConstraintLayout>(R.id.clSingerDuelHomeNavHome).apply {
            setOnClickListener(mOnBaseClickListener)
        }
        ivSingerDuelHomeNavHome = findViewById<ImageView>(R.id.ivSingerDuelHomeNavHome)
        tvSingerDuelHomeNavHome = findViewById<BaseTextView>(R.id.tvSingerDuelHomeNavHome)

        clSingerDuelHomeNavRanking = findViewById<ConstraintLayout>(R.id.clSingerDuelHomeNavRanking).apply {
            setOnClickListener(mOnBaseClickListener)
        }
        ivSingerDuelHomeNavRanking = findViewById<ImageView>(R.id.ivSingerDuelHomeNavRanking)
        tvSingerDuelHomeNavRanking = findViewById<BaseTextView>(R.id.tvSingerDuelHomeNavRanking)

        clSingerDuelHomeNavRecord = findViewById<ConstraintLayout>(R.id.clSingerDuelHomeNavRecord).apply {
            setOnClickListener(mOnBaseClickListener)
        }
        ivSingerDuelHomeNavRecord = findViewById<ImageView>(R.id.ivSingerDuelHomeNavRecord)
        tvSingerDuelHomeNavRecord = findViewById<BaseTextView>(R.id.tvSingerDuelHomeNavRecord)

        clSingerDuelHomeNavRoom = findViewById<ConstraintLayout>(R.id.clSingerDuelHomeNavRoom).apply {
            setOnClickListener(mOnBaseClickListener)
        }
        ivSingerDuelHomeNavRoom = findViewById<ImageView>(R.id.ivSingerDuelHomeNavRoom)
        tvSingerDuelHomeNavRoom = findViewById<BaseTextView>(R.id.tvSingerDuelHomeNavRoom)

        // The top margin equals the status bar height, so the back button sits below the
        // translucent bar. The cast requires the parent to give margin layout params.
        flSingerDuelHomeBack?.apply {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, statusBarHeight, 0, 0)
            requestLayout()
        }


        // A pull refreshes only the visible page, and only if that page is added and implements
        // SingerDuelRefreshListener. This listener never stops the spinner itself; pages do that
        // through the fragment result registered in initData.
        srsmlSingerDuelHomeNav?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {
                vpSingerDuelHomeContainer?.apply {

                    // The shown page is looked up by the pager's tag, so a page the adapter
                    // restored from saved state is found too.
                    val currentFragment = supportFragmentManager.findFragmentByTag("f$currentItem")
                    if (currentFragment?.isAdded == true && currentFragment is SingerDuelRefreshListener) {
                        currentFragment.refresh()
                    }
                }
            }

            override fun onLoadMore() {
            }

        })

    }

    override fun initData() {
        // Draws the starting icons by file name straight into the ImageViews, so the bar already
        // shows the home tab as selected before the eight bitmaps used by animChangeNav are ready.
        setDefaultRes(POSITION_HOME)
        vpSingerDuelHomeContainer?.apply {
            fragmentList = mutableListOf()

            // The invite is taken out of the field and cleared, so only this first home fragment
            // receives it; later invites arrive through onNewIntent.
            val invitees = mInviteesEntity
            mInviteesEntity = null
            fragmentList.add(SingerDuelHomeFragment.newInstance(source, invitees))
            fragmentList.add(SingerDuelRoomFragment.newInstance())
            fragmentList.add(SingerDuelParentRankingFragment.newInstance())
            fragmentList.add(SingerDuelParentRecordFragment.newInstance())
            // All four pages are kept alive, so switching tabs never recreates them.
            offscreenPageLimit = fragmentList.size

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    animChangeNav(position)
                    // Refresh is allowed on the room page (1) and the record page (3), while home
                    // (0) and ranking (2) disable it. For example, moving to position 2 calls
                    // setCanRefresh(false).
                    srsmlSingerDuelHomeNav?.setCanRefresh(position == POSITION_ROOM || position == POSITION_RECORD)

                }
            })
            adapter = object : FragmentStateAdapter(this@SingerDuelHomeActivity) {
                override fun getItemCount(): Int {
                    return fragmentList.size
                }

                override fun createFragment(position: Int): Fragment {
                    // The adapter hands back the instances held in fragmentList rather than new
                    // ones, so the cast in onNewIntent reaches the fragment the pager shows.
                    return fragmentList[position]
                }
            }
        }

        // Pages post a Bundle under "request_key" holding a Boolean under "result_key" to start or
        // stop the spinner. A bundle without that key reads as false and stops it. The listener is
        // bound to this activity's lifecycle.
        supportFragmentManager.setFragmentResultListener("request_key", this) { requestKey, result ->
            when (requestKey) {
                "request_key" -> {
                    val isRefreshing = result.getBoolean("result_key")
                    srsmlSingerDuelHomeNav?.setRefreshing(isRefreshing)
                }
            }
        }
    }


    /**
     * Created on the first onStart and kept across stop and start, so onStart can resume the
     * effect each time the activity becomes visible again.
     */
    private var _soundPool: SingerDuelSoundPoolConsole? = null
    override fun onStart() {
        super.onStart()

        if (_soundPool == null) {
            _soundPool = SingerDuelSoundPoolConsoleImp()
        }

        // Plays the first room effect on every onStart, including returns from the background, and
        // onStop pauses it.
        _soundPool?.playAudioEffect(SingerDuelConfig.Resources.Audio.roomEffect[0], true)
    }

    override fun onStop() {
        super.onStop()
        _soundPool?.pauseAudioEffect()
    }

    /**
     * Recycles the tab bitmaps, then stops and releases the sound console and drops the reference
     * to it.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseTabRes()
        _soundPool?.stopAll()
        _soundPool?.release()
        _soundPool = null
    }

    /**
     * Restyles all four tabs on each page change: the tab at position becomes selected and the
     * other three unselected, and each one animates only if its own state changed.
     */
    private fun animChangeNav(position: Int) {
        // wait until all tab bitmaps have been loaded
        if (firstLoadNum < tabMaxNum) return
        isAnimTabStyle(ivSingerDuelHomeNavHome, tabHomeSelectedBitmap, tabHomeUnSelectedBitmap, tvSingerDuelHomeNavHome, position == POSITION_HOME, clSingerDuelHomeNavHome)
        isAnimTabStyle(ivSingerDuelHomeNavRoom, tabRoomSelectedBitmap, tabRoomUnSelectedBitmap, tvSingerDuelHomeNavRoom, position == POSITION_ROOM, clSingerDuelHomeNavRoom)
        isAnimTabStyle(ivSingerDuelHomeNavRanking, tabRankingSelectedBitmap, tabRankingUnSelectedBitmap, tvSingerDuelHomeNavRanking, position == POSITION_RANKING, clSingerDuelHomeNavRanking)
        isAnimTabStyle(ivSingerDuelHomeNavRecord, tabRecordSelectedBitmap, tabRecordUnSelectedBitmap, tvSingerDuelHomeNavRecord, position == POSITION_RECORD, clSingerDuelHomeNavRecord)


    }

    private fun initTabSafeBitmap() {
        SingerDuelConfig.Resources.displayImage("music_killers_icn_tab_home_selected.webp", false, object : SingerDuelConfig.Resources.OnImageListener {
            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                tabHomeSelectedBitmap = SafeBitmapDrawable(bitmap)
                firstLoadNum++
            }
        })
        SingerDuelConfig.Resources.displayImage("music_killers_icn_tab_home_default.webp", false, object : SingerDuelConfig.Resources.OnImageListener {
            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                tabHomeUnSelectedBitmap = SafeBitmapDrawable(bitmap)
                firstLoadNum++
            }
        })
        SingerDuelConfig.Resources.displayImage("music_killers_icn_tab_ranking_selected.webp", false, object : SingerDuelConfig.Resources.OnImageListener {
            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                tabRankingSelectedBitmap = SafeBitmapDrawable(bitmap)
                firstLoadNum++
            }
        })
        SingerDuelConfig.Resources.displayImage("music_killers_icn_tab_ranking_default.webp", false, object : SingerDuelConfig.Resources.OnImageListener {
            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                tabRankingUnSelectedBitmap = SafeBitmapDrawable(bitmap)
                firstLoadNum++
            }
        })
        SingerDuelConfig.Resources.displayImage("music_killers_icn_tab_room_selected.webp", false, object : SingerDuelConfig.Resources.OnImageListener {
            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                tabRoomSelectedBitmap = SafeBitmapDrawable(bitmap)
                firstLoadNum++
            }
        })
        SingerDuelConfig.Resources.displayImage("music_killers_icn_tab_room_default.webp", false, object : SingerDuelConfig.Resources.OnImageListener {
            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                tabRoomUnSelectedBitmap = SafeBitmapDrawable(bitmap)
                firstLoadNum++
            }
        })
        SingerDuelConfig.Resources.displayImage("music_killers_icn_tab_record_selected.webp", false, object : SingerDuelConfig.Resources.OnImageListener {
            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                tabRecordSelectedBitmap = SafeBitmapDrawable(bitmap)
                firstLoadNum++
            }
        })
        SingerDuelConfig.Resources.displayImage("music_killers_icn_tab_record_default.webp", false, object : SingerDuelConfig.Resources.OnImageListener {
            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                tabRecordUnSelectedBitmap = SafeBitmapDrawable(bitmap)
                firstLoadNum++
            }
        })
    }

    private fun setDefaultRes(position: Int) {
        // Each tab picks its selected or default icon file by comparing its index with position.
        // initData calls this only with POSITION_HOME.
        SingerDuelConfig.Resources.displayImageResource(if (position == POSITION_HOME) "music_killers_icn_tab_home_selected.webp" else "music_killers_icn_tab_home_default.webp", ivSingerDuelHomeNavHome, false)
        SingerDuelConfig.Resources.displayImageResource(if (position == POSITION_ROOM) "music_killers_icn_tab_room_selected.webp" else "music_killers_icn_tab_room_default.webp", ivSingerDuelHomeNavRoom, false)
        SingerDuelConfig.Resources.displayImageResource(if (position == POSITION_RANKING) "music_killers_icn_tab_ranking_selected.webp" else "music_killers_icn_tab_ranking_default.webp", ivSingerDuelHomeNavRanking, false)
        SingerDuelConfig.Resources.displayImageResource(if (position == POSITION_RECORD) "music_killers_icn_tab_record_selected.webp" else "music_killers_icn_tab_record_default.webp", ivSingerDuelHomeNavRecord, false)
    }


    /**
     * Each field is set to null before its drawable is recycled, so none of these fields is left
     * pointing at a recycled drawable.
     */
    private fun releaseTabRes() {

        tabHomeSelectedBitmap?.apply {
            tabHomeSelectedBitmap = null
            recycle()
        }
        tabHomeUnSelectedBitmap?.apply {
            tabHomeUnSelectedBitmap = null
            recycle()
        }
        tabRankingSelectedBitmap?.apply {
            tabRankingSelectedBitmap = null
            recycle()
        }
        tabRankingUnSelectedBitmap?.apply {
            tabRankingUnSelectedBitmap = null
            recycle()
        }
        tabRoomSelectedBitmap?.apply {
            tabRoomSelectedBitmap = null
            recycle()
        }
        tabRoomUnSelectedBitmap?.apply {
            tabRoomUnSelectedBitmap = null
            recycle()
        }
        tabRecordSelectedBitmap?.apply {
            tabRecordSelectedBitmap = null
            recycle()
        }
        tabRecordUnSelectedBitmap?.apply {
            tabRecordUnSelectedBitmap = null
            recycle()
        }
    }

    //-------------------------------------------------------------------------------------TabBar Transition Animation----------------------------------------------------------------------------------------------------
    private val transition: Transition by lazy { ChangeBounds().apply { duration = nav_tab_duration } }

    /**
     * Pixel sizes converted once on first use: 58dp for a selected icon, 28dp for an unselected
     * icon, and 2dp as the base bottom margin.
     */
    private val dp58 by lazy { DipPxConversion.dip2px(58F) }
    private val dp28 by lazy { DipPxConversion.dip2px(28F) }
    private val dp2 by lazy { DipPxConversion.dip2px(2F) }

    /**
     * @return is anim
     */
    private fun isAnimTabStyle(iv: ImageView?, selectRes: SafeBitmapDrawable?, unSelectRes: SafeBitmapDrawable?, tv: BaseTextView?, isSelect: Boolean, tabRoot: ViewGroup?): Boolean {

        // The return value is true when this tab's selected state differs from the previous call,
        // and the ImageView tag holds that remembered state. For example, a null tag on the first
        // call gives true, while a tag of true with isSelect true gives false.
        var isAnim = false
        iv?.apply {
            setImageDrawable(if (isSelect) selectRes else unSelectRes)

            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // A selected icon is 58dp square with a 4dp bottom margin (dp2 * 2), and an
                // unselected one is 28dp with a 2dp margin.
                width = if (isSelect) dp58 else dp28
                height = if (isSelect) dp58 else dp28
                bottomMargin = if (isSelect) (dp2 * 2) else dp2
            }
            isAnim = !(tag != null && tag == isSelect)
            tag = isSelect
        }
        tv?.apply {
            // Switches the label between R.color.white with font_small when selected and
            // design_white_60 with font_min otherwise. The size is applied in pixels because
            // getDimension already returns pixels.
            setTextColor(ContextCompat.getColor(context, if (isSelect) R.color.white else R.color.design_white_60))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, if (isSelect) context.resources.getDimension(R.dimen.font_small) else context.resources.getDimension(R.dimen.font_min))
        }

        // The new sizes are only written into the layout params, and the icon's bounds change on
        // the next layout pass. The transition begun here therefore still records the old bounds
        // and animates to the new ones over nav_tab_duration.
        if (tabRoot != null && isAnim) {
            TransitionManager.beginDelayedTransition(tabRoot, transition)
        }
        return isAnim
    }

    /****************************点击事件********************************/
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        // Back finishes the activity. Each tab jumps to its page without smooth scrolling, and the
        // page change callback then restyles the bar and sets whether refresh is allowed.
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.flSingerDuelHomeBack -> {
                    finish()
                }
                R.id.clSingerDuelHomeNavHome -> {
                    vpSingerDuelHomeContainer?.setCurrentItem(POSITION_HOME, false)
                }
                R.id.clSingerDuelHomeNavRoom -> {
                    vpSingerDuelHomeContainer?.setCurrentItem(POSITION_ROOM, false)
                }
                R.id.clSingerDuelHomeNavRanking -> {
                    vpSingerDuelHomeContainer?.setCurrentItem(POSITION_RANKING, false)
                }
                R.id.clSingerDuelHomeNavRecord -> {
                    vpSingerDuelHomeContainer?.setCurrentItem(POSITION_RECORD, false)
                }

            }
        }
    }
}
