/*
 * Hosts a four-tab friend picker for sending an invite, running either in room-share mode or in
 * 2v2 singer-duel invite mode. The companion open and openForInvite put extras into the intent,
 * receiveParam reads them back and fixes currentMode, and getFragments then builds the four pages
 * with the parameters for that mode. initData wires the ViewPager2 and tab layout to those pages,
 * and a fragment result listener lets the pages drive the swipe-refresh layout. The search entry
 * opens the matching search screen for the same mode.
 */
package com.pelnoren.chunk.controller.activity.share.guess

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.party.R

class ShareInviteGuessFriendActivity : BaseActivity() {

    private var roomId: String? = null
    private var roomName: String? = null
    private var roomPlayMode: String? = null
    private var roomSeatMode: String? = null
    private var inviteId: String? = null
    private var styleId: Int = 0
    /**
     * Set only by receiveParam, to TYPE_ROOM_SHARE or TYPE_2V2_SINGER_DUEL_SHARE; getFragments and
     * the search click both branch on it, so it has to be set before either runs.
     */
    private var currentMode = 0 // 0为分享模式 大厅内分享 1为专属邀约 游戏大厅或者房间邀约 默认0
    /**
     * Cache filled once by getFragments; its index order must match titles and the page type
     * constants 0 to 3.
     */
    private var fragments = mutableListOf<Fragment>()
    private var mShareInviteGuessSwipeRefresh: SwipeRefreshSmartMoreLayout? = null
    private var topView: TopView? = null
    private var mShareInviteGuessFriendSearchLayout:LinearLayout?=null
    private var mShareInviteGuessFriendTabLayout: MaterialTabLayout? = null
    private var mShareInviteGuessFriendViewPager: ViewPager2? = null
    /**
     * Tab titles by page index, in the same order as TYPE_RECENT through TYPE_TACIT_FRIEND and the
     * fragments built in getFragments.
     */
    private val titles = arrayOf(
        R.string.share_recent_chat,
        R.string.invite_guess_friend_followed,
        R.string.invite_guess_friend_recent_games,
        R.string.invite_guess_friend_close_friends
    )

    /**
     * Builds the four pages on the first call and returns the same list afterwards, so the
     * adapter's item count and createFragment see one stable set; a call made before receiveParam
     * would capture null room data and mode 0, and that list would then stay cached.
     */
    fun getFragments(): MutableList<Fragment> {
        if (fragments.size > 0) {
            return fragments
        }
        // Room-share pages carry the room id, name, play mode and seat mode, while the invite
        // pages below carry only styleId and inviteId.
        if (currentMode==0) {
            fragments = mutableListOf(
                ShareInviteGuessFriendFragment.newInstance(
                    TYPE_RECENT,
                    roomId,
                    roomName,
                    roomPlayMode,
                    roomSeatMode
                ),
                ShareInviteGuessFriendFragment.newInstance(
                    TYPE_FOLLOWED_FRIEND,
                    roomId,
                    roomName,
                    roomPlayMode,
                    roomSeatMode
                ),
                ShareInviteGuessFriendFragment.newInstance(
                    TYPE_PLAY_FRIEND,
                    roomId,
                    roomName,
                    roomPlayMode,
                    roomSeatMode
                ),
                ShareInviteGuessFriendFragment.newInstance(
                    TYPE_TACIT_FRIEND,
                    roomId,
                    roomName,
                    roomPlayMode,
                    roomSeatMode
                )
            )
        }else{
            fragments = mutableListOf(
                ShareInviteGuessFriendFragment.newInstanceForSingerDuelInvite(
                    TYPE_RECENT,
                    styleId,
                    inviteId
                ),
                ShareInviteGuessFriendFragment.newInstanceForSingerDuelInvite(
                    TYPE_FOLLOWED_FRIEND,
                    styleId,inviteId),
                ShareInviteGuessFriendFragment.newInstanceForSingerDuelInvite(
                    TYPE_PLAY_FRIEND,
                    styleId,inviteId),
                ShareInviteGuessFriendFragment.newInstanceForSingerDuelInvite(
                    TYPE_TACIT_FRIEND,
                    styleId,inviteId))
        }
        return fragments
    }

    /**
     * Lazy, so the listener is created on first use in initViews; only the search layout's id is
     * handled and clicks on any other view do nothing.
     */
    private val mOnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
              when(v?.id){
                  R.id.mShareInviteGuessFriendSearchLayout->{
                      // Opens the search screen in the same mode as this one, passing the search
                      // layout view along with that mode's parameters.
                      if (currentMode==0){
                          ShareInviteGuessFriendSearchActivity.openWithAnima(this@ShareInviteGuessFriendActivity,mShareInviteGuessFriendSearchLayout,roomId,roomName,roomPlayMode,roomSeatMode)
                      }else{
                          ShareInviteGuessFriendSearchActivity.openForInviteWithAnima(this@ShareInviteGuessFriendActivity,mShareInviteGuessFriendSearchLayout,styleId,inviteId)
                      }
                  }
              }
            }
        }
    }

    companion object {
        /**
         * The two values currentMode can take.
         */
        const val TYPE_ROOM_SHARE=0 //分享模式
        const val TYPE_2V2_SINGER_DUEL_SHARE=1//社聊房，游戏房2v2歌手对决分享
        /**
         * Page types passed to each fragment; 0 to 3 are also the tab and fragment indices, while
         * TYPE_SEARCH is not one of the four pages.
         */
        const val TYPE_RECENT = 0
        const val TYPE_FOLLOWED_FRIEND = 1
        const val TYPE_PLAY_FRIEND = 2
        const val TYPE_TACIT_FRIEND = 3
        const val TYPE_SEARCH = 4
        /**
         * Starts room-share mode. roomId is always written, even when null, and a String extra put
         * as null still counts for hasExtra, so every launch through here makes receiveParam pick
         * room-share mode.
         */
        @JvmStatic
        fun open(
            context: Context,
            roomId: String? = null,
            roomName: String?,
            roomPlayModeType: String?,
            roomSeatMode: String?
        ) {
            val intent = Intent(context, ShareInviteGuessFriendActivity::class.java)
            intent.putExtra("roomId", roomId)
            intent.putExtra("roomName", roomName)
            intent.putExtra("roomMode", roomPlayModeType)
            intent.putExtra("seatMode", roomSeatMode)
            // Starting an activity from a context that is not an activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK; an activity context launches into its own
            // task without it.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Starts invite mode; it writes no roomId extra, which is how receiveParam tells the two
         * modes apart.
         */
        @JvmStatic
        fun openForInvite(context: Context,styleId:Int?,inviteId:String?){
            val intent = Intent(context, ShareInviteGuessFriendActivity::class.java)
            intent.putExtra("style_id",styleId)
            intent.putExtra("invite_id", inviteId)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun receiveParam() {
        // The mode depends only on whether the roomId key is present, not on its value; for
        // example openForInvite(ctx, 7, "x") leaves the key out and gives mode 1 with styleId 7.
        if (intent.hasExtra("roomId")){
            roomId = intent.getStringExtra("roomId")
            roomName = intent.getStringExtra("roomName")
            roomPlayMode = intent.getStringExtra("roomMode")
            roomSeatMode = intent.getStringExtra("seatMode")
            currentMode=TYPE_ROOM_SHARE
        }else{
            // Falls back to 0 when style_id is absent.
            styleId=intent.getIntExtra("style_id",0)
            inviteId=intent.getStringExtra("invite_id")
            currentMode=TYPE_2V2_SINGER_DUEL_SHARE
        }

    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_share_invite_guess_friend)
        mShareInviteGuessSwipeRefresh = findViewById(R.id.mShareInviteGuessSwipeRefresh)
        topView = findViewById(R.id.topView)
        mShareInviteGuessFriendSearchLayout = findViewById(R.id.mShareInviteGuessFriendSearchLayout)
        mShareInviteGuessFriendTabLayout = findViewById(R.id.mShareInviteGuessFriendTabLayout)
        mShareInviteGuessFriendViewPager = findViewById(R.id.mShareInviteGuessFriendViewPager)
        mShareInviteGuessFriendSearchLayout?.setOnClickListener(mOnBaseClickListener)
        // Resets ShareInviteGuessSingleton each time this screen's views are built.
        ShareInviteGuessSingleton.clearAll()
    }

    override fun initData() {
        topView?.initCommonTop(R.string.invite_guess_friend_invite_friend)
        mShareInviteGuessFriendViewPager?.also {
            // A limit of 3 keeps pages up to three positions away alive, so with four pages every
            // page stays created while swiping.
            it.offscreenPageLimit = 3
            it.isUserInputEnabled = true
            // Both methods read the cached list, and both branches of getFragments build four
            // pages, so the item count is always four.
            it.adapter = object : FragmentStateAdapter(this@ShareInviteGuessFriendActivity) {
                override fun getItemCount(): Int {
                    return getFragments().size
                }

                override fun createFragment(position: Int): Fragment {
                    return getFragments()[position]
                }
            }
        }
        mShareInviteGuessFriendTabLayout?.also {
            // One tab per title in page order, then the tab layout is tied to the pager using the
            // same title array.
            for (i in titles.indices) {
                val tab = it.newTab().setText(titles[i])
                it.addTab(tab)
            }
            mShareInviteGuessFriendViewPager?.also { pager ->
                it.attachTabText(pager, titles)
            }
        }
        // Pages post under "request_key" with a boolean "result_key", which is passed straight to
        // the swipe-refresh layout's setRefreshing; because the listener is bound to this
        // activity's lifecycle, it is removed when the activity is destroyed.
        supportFragmentManager.setFragmentResultListener(
            "request_key",
            this,
            { requestKey, result ->
                if (requestKey == "request_key") {
                    // A missing result_key reads as false.
                    val isEnable = result.getBoolean("result_key")
                    mShareInviteGuessSwipeRefresh?.setRefreshing(isEnable)
                }
            })
    }
}
