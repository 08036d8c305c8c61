/*
 * Shows a home screen with the user's avatar, nickname, champion, MVP and song-pool counts, a
 * medal progress block, and a horizontal list of styles whose centred item is drawn larger.
 * onInitViews finds and wires the views, then asks the presenter for data. The presenter answers
 * through onReceivedGrabInformationSucceed or onReceivedGrabInformationFailed, and the success
 * path fills the stats, binds the style list and picks the saved style. update() shows the match
 * buttons for the picked style and stores that style in their tags, and the one shared click
 * listener reads those tags to call the presenter or the callback. The scroll flags and the stop
 * flags are shared between the listeners and the lifecycle hooks.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.app.widget.VoiceChatCardRecyclerView
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.groom.home.GoldenMelodyFragmentCallback
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.adapter.GoldenMelodyHomeFragmentAdapter
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.GoldenMelodyHomeEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.style.GoldenMelodyStyleSelectActivity
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.show.MedalWallShowActivity
import com.pelnoren.chunk.controller.dialog.GrabSingHelperDialog
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R
import kotlin.math.roundToInt

/**
 * Acts as the view side of GoldenMelodyHomeConsole. Actions that leave this screen, such as going
 * back, opening the record, the refresh indicator and permission prompts, are passed to the
 * GoldenMelodyFragmentCallback.
 */
class GoldenMelodyHomeFragment : BaseMVPFrameFragment2<GoldenMelodyHomePresenter, GoldenMelodyHomeModel>(),
    GoldenMelodyHomeConsole.IView {

    /**
     * Call this before the views are initialised, because onInitViews calls
     * callback?.setRefreshing(true). If the callback is set later, the first loading indicator is
     * never shown.
     */
    fun setCallback(callback: GoldenMelodyFragmentCallback) {
        this.callback = callback
    }

    private var callback: GoldenMelodyFragmentCallback? = null

    /**
     * Request code for the style picker activity; handleActivityResult accepts a result only when
     * this code comes back.
     */
    private val OPEN_CODE = 4370

    /**
     * A single listener serves the fixed buttons, the adapter items, the avatar and the medal
     * views. Most branches act on the view's tag, which update() or
     * onReceivedGrabInformationSucceed set earlier. The safe casts make a click do nothing while
     * the tag is missing or of another type, for example before the first data arrives.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.goldenMelodyHomeFragment_record -> {
                    callback?.onClickedRecord()
                }
                R.id.goldenMelodyHomeFragment_back -> {
                    callback?.finishPage()
                }
                // The match text and the PK button both call onClickedOpenRoomMatch. The
                // begin-match button calls the quick variant and the random button calls the
                // random variant, each with the style that update() stored.
                R.id.goldenMelodyHomeFragment_matchText -> {
                    (v.tag as? GoldenMelodyHomeStyleEntity)?.apply {
                        mPresenter.onClickedOpenRoomMatch(this)
                    }
                }
                R.id.goldenMelodyHomeFragment_beginMatch -> {
                    (v.tag as? GoldenMelodyHomeStyleEntity)?.apply {
                        mPresenter.onClickedOpenRoomMatchQuick(this)
                    }
                }
                R.id.goldenMelodyHomeFragment_beginPk -> {
                    (v.tag as? GoldenMelodyHomeStyleEntity)?.apply {
                        mPresenter.onClickedOpenRoomMatch(this)
                    }
                }
                // Adapter items carry their position as an Int tag. Setting _smoothScrolled makes
                // the next idle scroll state snap the list and re-run update() for the item that
                // ends up at the anchor.
                R.id.goldenMelodyHomeFragmentAdapter_root -> {
                    (v.tag as? Int)?.apply {
                        goldenMelodyHomeFragment_styleRecyclerView?.let {
                            _smoothScrolled = true
                            it.smoothScrollToPosition(this)
                        }
                    }
                }
                // Both the medal wall and its container carry the MedalWallsEntity as their tag.
                // The wall activity is opened for the current user's entity from BaseUserConfig.
                R.id.goldenMelodyHomeFragment_wallRoot , R.id.goldenMelodyHomeFragment_wall-> {
                    val context = v.context ?: return
                    (v.tag as? MedalWallsEntity)?.also {
                        MedalWallShowActivity.openActivity(it, false, BaseUserConfig.ins().newUserEntity(), context)
                    }
                }
                R.id.goldenMelodyHomeFragment_randomMatch -> {
                    (v.tag as? GoldenMelodyHomeStyleEntity)?.apply {
                        mPresenter.onClickedOpenRoomMatchRandom(this)
                    }
                }
                // The avatar's tag is the config's newUserEntity, set in
                // onReceivedGrabInformationSucceed, so the panel shows the local user and not
                // entity.user.
                R.id.goldenMelodyHomeFragment_ivAvatar -> {
                    activity?.also {
                        (v.tag as? BaseUserEntity)?.also { user ->
                            UserPanelDialog.showWithPart2Source(
                                it, "grab_room", user.userId,
                                user, false, FollowConfig.FollowSource.GRAB_ROOM_FOLLOW, null,"grabHome")
                        }
                    }
                }
                R.id.goldenMelodyHomeFragment_styleText -> {
                    // Starts the style picker for a result; the chosen style comes back through
                    // handleActivityResult.
                    this@GoldenMelodyHomeFragment.startEnterActivityForResult(GoldenMelodyStyleSelectActivity::class.java,OPEN_CODE)
                }
                R.id.goldenMelodyHomeFragment_title -> {
                    DialogHint.make(GrabSingHelperDialog(v.context)).show()
                }
                else -> {}
            }
        }

    }

    /**
     * The adapter gets the same click listener, so item clicks land in the adapter-root branch
     * above.
     */
    private val goldenMelodyHomeFragmentAdapter = GoldenMelodyHomeFragmentAdapter(mClickListener)

    private var goldenMelodyHomeFragment_beginMatch : View? = null

    private var goldenMelodyHomeFragment_randomMatch : View? = null

    private var goldenMelodyHomeFragment_matchText : View? = null

    private var goldenMelodyHomeFragment_beginPk : View? = null

    private var goldenMelodyHomeFragment_wallRoot: View? = null

    private var goldenMelodyHomeFragment_wall: MedalWallView? = null

    private var goldenMelodyHomeFragment_simpleRoundLineProgressBar: SimpleRoundLineProgressBar? = null

    private var goldenMelodyHomeFragment_styleText: BaseTextView?= null

    private var goldenMelodyHomeFragment_ivAvatar: PendantAvatarView? = null

    private var goldenMelodyHomeFragment_nicknameView: NicknameView? = null

    private var goldenMelodyHomeFragment_numText: BaseTextView? = null

    private var goldenMelodyHomeFragment_unlockedNumText: BaseTextView? = null

    private var goldenMelodyHomeFragment_champion: BaseTextView? = null

    private var goldenMelodyHomeFragment_mvp: BaseTextView? = null

    private var goldenMelodyHomeFragment_topNumText: BaseTextView? = null

    private var goldenMelodyHomeFragment_pool: BaseTextView? = null

    private var goldenMelodyHomeFragment_description: BaseTextView? = null

    private var goldenMelodyHomeFragment_guideBgText: BaseTextView? = null

    private var goldenMelodyHomeFragment_nestedStateFrameLayout: NestedStateFrameLayout? = null

    private var goldenMelodyHomeFragment_guideBg: View? = null

    private var goldenMelodyHomeFragment_styleRecyclerView: RecyclerView? = null

    private var goldenMelodyHomeFragment_constraintLayoutRoot: View? = null

    /**
     * Set by an item click or a returned style choice. Read and cleared when scrolling becomes
     * idle.
     */
    private var _smoothScrolled = false

    /**
     * Set when the user starts dragging the list. Together with _smoothScrolled, it decides
     * whether the idle state snaps the list.
     */
    private var _dragged = false

    override fun providePresenter() = GoldenMelodyHomePresenter()

    override fun provideModel() = GoldenMelodyHomeModel()

    /**
     * View lookups are null-safe, so a layout without one of these ids simply skips that feature.
     * The data request is made last, so every field is bound before the presenter's callbacks can
     * touch it.
     */
    override fun onInitViews(view: View) {
        view.findViewById<View>(R.id.goldenMelodyHomeFragment_back)?.setOnClickListener(mClickListener)
        view.findViewById<View>(R.id.goldenMelodyHomeFragment_title)?.setOnClickListener(mClickListener)
        view.findViewById<View>(R.id.goldenMelodyHomeFragment_record)?.setOnClickListener(mClickListener)
        goldenMelodyHomeFragment_matchText = view.findViewById<View>(R.id.goldenMelodyHomeFragment_matchText)?.apply {
            setOnClickListener(mClickListener)
        }
        goldenMelodyHomeFragment_beginMatch = view.findViewById<View>(R.id.goldenMelodyHomeFragment_beginMatch)
            ?.apply {
                setOnClickListener(mClickListener)
                // Starts the pulse loop right away; onReceivedViewStart starts it again later, and
                // the runnable removal in startQuickMatchAnimation keeps only one pending pulse.
                startQuickMatchAnimation(this)
            }
        goldenMelodyHomeFragment_guideBg = view.findViewById(R.id.goldenMelodyHomeFragment_guideBg)
        goldenMelodyHomeFragment_beginPk = view.findViewById<View>(R.id.goldenMelodyHomeFragment_beginPk)?.apply {
            setOnClickListener(mClickListener)
        }
        goldenMelodyHomeFragment_randomMatch = view.findViewById<View>(R.id.goldenMelodyHomeFragment_randomMatch)?.apply {
            setOnClickListener(mClickListener)
            startQuickMatchAnimation2(this)
        }
        goldenMelodyHomeFragment_simpleRoundLineProgressBar = view.findViewById(R.id.goldenMelodyHomeFragment_simpleRoundLineProgressBar)
        goldenMelodyHomeFragment_wallRoot = view.findViewById(R.id.goldenMelodyHomeFragment_wallRoot)
        goldenMelodyHomeFragment_wall = view.findViewById(R.id.goldenMelodyHomeFragment_wall)
        goldenMelodyHomeFragment_ivAvatar = view.findViewById(R.id.goldenMelodyHomeFragment_ivAvatar)
        goldenMelodyHomeFragment_nicknameView = view.findViewById(R.id.goldenMelodyHomeFragment_nicknameView)
        goldenMelodyHomeFragment_numText = view.findViewById(R.id.goldenMelodyHomeFragment_numText)
        goldenMelodyHomeFragment_unlockedNumText = view.findViewById(R.id.goldenMelodyHomeFragment_unlockedNumText)
        goldenMelodyHomeFragment_champion = view.findViewById(R.id.goldenMelodyHomeFragment_champion)
        goldenMelodyHomeFragment_mvp = view.findViewById(R.id.goldenMelodyHomeFragment_mvp)
        goldenMelodyHomeFragment_topNumText = view.findViewById(R.id.goldenMelodyHomeFragment_topNumText)
        goldenMelodyHomeFragment_pool = view.findViewById(R.id.goldenMelodyHomeFragment_pool)
        goldenMelodyHomeFragment_guideBgText = view.findViewById(R.id.goldenMelodyHomeFragment_guideBgText)
        goldenMelodyHomeFragment_description = view.findViewById(R.id.goldenMelodyHomeFragment_description)
        goldenMelodyHomeFragment_constraintLayoutRoot = view.findViewById(R.id.goldenMelodyHomeFragment_constraintLayoutRoot)
        goldenMelodyHomeFragment_styleText = view.findViewById<BaseTextView>(R.id.goldenMelodyHomeFragment_styleText)?.apply {
            setOnClickListener(mClickListener)
        }
        // The state frame is put into state 1 and the content is hidden until a response arrives.
        // Success switches to state 3 and failure to state 2.
        goldenMelodyHomeFragment_nestedStateFrameLayout = view.findViewById<NestedStateFrameLayout>(R.id.goldenMelodyHomeFragment_nestedStateFrameLayout)?.apply {
            setState(1)
            callback?.setRefreshing(true)
            goldenMelodyHomeFragment_constraintLayoutRoot?.visibility = View.GONE
            // Clicking the failed page retries the request with the same loading setup as the
            // first request.
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    callback?.setRefreshing(true)
                    goldenMelodyHomeFragment_constraintLayoutRoot?.visibility = View.GONE
                    setState(1)
                    mPresenter.onRequestGrabInformation()
                }
            })

        }
        // The layout manager is a horizontal LinearLayoutManager subclass. Both the scroll
        // listener and updateSelect cast to LinearLayoutManager, so they depend on this choice.
        goldenMelodyHomeFragment_styleRecyclerView = view.findViewById<VoiceChatCardRecyclerView>(R.id.goldenMelodyHomeFragment_styleRecyclerView)?.apply {
            adapter = goldenMelodyHomeFragmentAdapter
            layoutManager = let{
                FixScrollToTopLinearLayoutManager(this@GoldenMelodyHomeFragment.context, LinearLayoutManager.HORIZONTAL, false)
            }
            setHasLeftFadingEdgeStrength(false)
            addOnScrollListener( mOnScrollListener  )
        }


        mPresenter.onRequestGrabInformation()
    }
    /**
     * Stop flags for the two pulse loops. They are set in onReceivedViewStop and checked each time
     * a loop tries to restart.
     */
    private var isStop : Boolean?= false
    private var isStop2 : Boolean?= false
    /**
     * The pending delayed runnable for each button is kept so that it can be removed before a new
     * one is posted.
     */
    private var quickMatchRunnable: Runnable? = null
    private var quickMatchRunnable2: Runnable? = null

    /**
     * Clears the stop flags and restarts both pulse loops when the view becomes visible again.
     */
    override fun onReceivedViewStart() {
        isStop = false
        isStop2 = false
        goldenMelodyHomeFragment_beginMatch?.also {
            startQuickMatchAnimation(it)
        }
        goldenMelodyHomeFragment_randomMatch?.also {
            startQuickMatchAnimation2(it)
        }
    }

    /**
     * Raises the stop flags and cancels the running scale step. ViewPropertyAnimator end actions
     * do not run on cancel, so the chain does not call itself again.
     */
    override fun onReceivedViewStop() {
        isStop = true
        isStop2 = true
        goldenMelodyHomeFragment_beginMatch?.also {
           val animate = it.animate()
            animate?.cancel()
        }

        goldenMelodyHomeFragment_randomMatch?.also {
            val animate = it.animate()
            animate?.cancel()
        }
    }

    /**
     * Pulses the view in four 160 ms steps (1.05, 0.95, 1.05, then 1.0), which is 640 ms in total,
     * after a 2000 ms delay. The last end action calls this method again, so the pulse repeats
     * about every 2.64 s until isStop is true.
     */
    private fun startQuickMatchAnimation(it:View){
        if (isStop == true){
            return
        }
        quickMatchRunnable?.let { r -> it.removeCallbacks(r) }
        val animate = it.animate()
        quickMatchRunnable = Runnable {
            animate.scaleX(1.05f).scaleY(1.05f).setDuration(160).withEndAction {
                animate.scaleX(0.95f).scaleY(0.95f).setDuration(160).withEndAction {
                    animate.scaleX(1.05f).scaleY(1.05f).setDuration(160).withEndAction {
                        animate.scaleX(1.0f).scaleY(1.0f).setDuration(160).withEndAction {
                            startQuickMatchAnimation(it)
                        }.start()
                    }.start()
                }.start()
            }.start()
        }.also { r -> it.postDelayed(r, 2000) }
    }

    /**
     * Works the same way as startQuickMatchAnimation, but for the random-match button, with its
     * own flag and runnable, so each loop can be stopped or restarted on its own.
     */
    private fun startQuickMatchAnimation2(it:View){
        if (isStop2 == true){
            return
        }
        quickMatchRunnable2?.let { r -> it.removeCallbacks(r) }
        val animate = it.animate()
        quickMatchRunnable2 = Runnable {
            animate.scaleX(1.05f).scaleY(1.05f).setDuration(160).withEndAction {
               animate.scaleX(0.95f).scaleY(0.95f).setDuration(160).withEndAction {
                    animate.scaleX(1.05f).scaleY(1.05f).setDuration(160).withEndAction {
                       animate.scaleX(1.0f).scaleY(1.0f).setDuration(160).withEndAction {
                           startQuickMatchAnimation2(it)
                      }.start()
                   }.start()
                }.start()
            }.start()
        }.also { r -> it.postDelayed(r, 2000) }
    }

    /**
     * Waits for the next global layout so that the view holders reflect the new scroll position,
     * then removes the listener so it runs once. Only visible holders are restyled; off-screen
     * items keep whatever background they had when they were last shown.
     */
    private fun updateSelect(position:Int) {
        goldenMelodyHomeFragment_styleRecyclerView?.also {rv ->
            rv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    rv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    (rv.layoutManager as? LinearLayoutManager)?.also {manager ->
                        var first = manager.findFirstVisibleItemPosition()
                        val last = manager.findLastVisibleItemPosition()
                        while ( first <= last ){
                            rv.findViewHolderForAdapterPosition(first)?.itemView?.findViewById<View>(R.id.goldenMelodyHomeFragmentAdapter_bg)?.also { bg ->
                                // 选中项使用不同的背景
                                if (first == position){
                                    bg.setBackgroundResource(R.drawable.shape_solid_white_70_stroke_none_radius_10dp)
                                }else{
                                    bg.setBackgroundResource(R.drawable.shape_solid_white_60_stroke_none_radius_10dp)
                                }
                            }
                            // Stops after the last visible position. If nothing is visible, both
                            // positions are -1, no holder is found, and the loop ends on this
                            // check.
                            if (first == last) return
                            first ++
                        }
                    }
                }
            })

        }
    }

    /**
     * Refreshes the highlight, the name and the description for the style at position, then
     * chooses the buttons. Type 1 shows begin-match and the match text. Any other type shows PK,
     * and shows random only when isMatchable is true. Each shown button gets the style as its tag
     * for the click listener.
     */
    private fun update(position: Int){
        updateSelect(position)
        goldenMelodyHomeFragmentAdapter.getCurrentStyle(position)?.also { current ->
            goldenMelodyHomeFragment_guideBgText?.text = current.name
            goldenMelodyHomeFragment_description?.text = current.description
            if (current.type == 1){
                goldenMelodyHomeFragment_randomMatch?.visibility = View.GONE
                goldenMelodyHomeFragment_beginPk?.visibility = View.GONE
                goldenMelodyHomeFragment_beginMatch?.apply {
                    visibility = View.VISIBLE
                    setTag(current)
                }
                goldenMelodyHomeFragment_matchText?.apply {
                    visibility = View.VISIBLE
                    setTag(current)
                }
            }else{
                goldenMelodyHomeFragment_beginMatch?.visibility = View.GONE
                if (!current.isMatchable){
                    goldenMelodyHomeFragment_randomMatch?.visibility = View.GONE
                }else{
                    goldenMelodyHomeFragment_randomMatch?.apply {
                        visibility = View.VISIBLE
                        setTag(current)
                    }
                }
                goldenMelodyHomeFragment_beginPk?.apply {
                    visibility = View.VISIBLE
                    setTag(current)
                }
                // INVISIBLE, not GONE, so the match text still takes up its space in the layout.
                goldenMelodyHomeFragment_matchText?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Public refresh entry: shows the callback's refreshing indicator and requests the data again
     * without changing the state frame.
     */
    fun onRefresh(){
        callback?.setRefreshing(true)
        mPresenter.onRequestGrabInformation()
    }

    /**
     * Fills the screen from one response. The avatar and nickname are set only when entity.user is
     * present. The three counters are formatted with NumberUtil and drawn in a bundled asset font.
     */
    override fun onReceivedGrabInformationSucceed(entity: GoldenMelodyHomeEntity) {
        entity.user?.also {
            goldenMelodyHomeFragment_ivAvatar?.apply {
                displayAvatarAndPendant(it.portrait,entity.pendant)
                setOnClickListener(mClickListener)
                tag = BaseUserConfig.ins().newUserEntity()
            }
            goldenMelodyHomeFragment_nicknameView?.setNickname(it)
        }
        goldenMelodyHomeFragment_champion?.apply {
            text = NumberUtil.formatNumber(
                context,
                entity.championTimes,
            )
            typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
        }
        goldenMelodyHomeFragment_mvp?.apply {
            text = NumberUtil.formatNumber(
                context,
                entity.mvpTimes,
            )
            typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
        }
        goldenMelodyHomeFragment_pool?.apply {
            text = NumberUtil.formatNumber(
                context,
                entity.songPoolNum,
            )
            typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
        }
        val medal = entity.medal
        // A medal counts as earned when acquiredTime is not 0. In that case the progress text, the
        // bar and the medal name are shown. The bar and text are hidden again once level has
        // reached maxLevel, for example level 5 with maxLevel 5.
        if (medal != null && medal.acquiredTime != 0L) {
            goldenMelodyHomeFragment_unlockedNumText?.visibility = View.GONE
            goldenMelodyHomeFragment_numText?.apply {
                val currentProgressValueStr =
                    NumberUtil.formatNumber(this@GoldenMelodyHomeFragment.context, medal.currentProgressValue)
                val nextProgressValueStr =
                    NumberUtil.formatNumber(this@GoldenMelodyHomeFragment.context, medal.nextProgressValue)
                // The progress text comes from a string resource with current and next values,
                // such as 3 and 10 formatted by NumberUtil, and is parsed as HTML.
                text = CommonUtils.fromHtml(
                    resources.getString(
                        R.string.wall_count_txt_tips2,
                        currentProgressValueStr,
                        nextProgressValueStr,
                    ),
                )
            }
            goldenMelodyHomeFragment_wall?.apply {
                setLevel(medal,medal.acquiredTime != 0L)
                setOnClickListener(mClickListener)
                tag = medal
            }
            goldenMelodyHomeFragment_simpleRoundLineProgressBar?.apply {
                max = medal.nextProgressValue
                setProgress(medal.currentProgressValue)
            }
            if (medal.maxLevel <= medal.level) {
                goldenMelodyHomeFragment_simpleRoundLineProgressBar?.visibility = View.GONE
                goldenMelodyHomeFragment_numText?.visibility = View.GONE
            } else {
                goldenMelodyHomeFragment_simpleRoundLineProgressBar?.visibility = View.VISIBLE
                goldenMelodyHomeFragment_numText?.visibility = View.VISIBLE
            }
            goldenMelodyHomeFragment_topNumText?.apply {
                text = medal.name
                visibility = View.VISIBLE
            }
        } else {
            // A medal that is present but not earned is still drawn on the wall and stays
            // clickable, with setLevel's flag false. Without a medal, only the unlocked text stays
            // visible.
            medal?.also {
                goldenMelodyHomeFragment_wall?.apply {
                    setLevel(it,it.acquiredTime != 0L)
                    tag = it
                    setOnClickListener(mClickListener)
                }
            }
            goldenMelodyHomeFragment_numText?.visibility = View.GONE
            goldenMelodyHomeFragment_unlockedNumText?.visibility = View.VISIBLE
            goldenMelodyHomeFragment_simpleRoundLineProgressBar?.visibility = View.GONE
            goldenMelodyHomeFragment_topNumText?.visibility = View.GONE
        }
        // The container's tag is entity.medal even when it is null. In that case the click
        // listener's cast fails and the click does nothing.
        goldenMelodyHomeFragment_wallRoot?.apply {
            setOnClickListener(mClickListener)
            tag = entity.medal
        }
        // The style list is bound only when the champion view was found.
        goldenMelodyHomeFragment_champion?.also {
            goldenMelodyHomeFragment_styleRecyclerView?.apply {
                // Removing the item animator makes the rebinding and the later size changes apply
                // without RecyclerView's default item animations.
                itemAnimator = null
                // Asks the adapter to bind a window two items wider than the visible range on each
                // side, with the start clamped to 0. Before the first layout both positions are
                // -1, so the window becomes 0 to 1.
                var first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() -2
                if (first < 0) {
                    first = 0
                }
                val last = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition() +2
                goldenMelodyHomeFragmentAdapter.onBind(entity.matchQuickStyle,entity.grabStyles,first,last)
                // Restores the style saved in BaseUserConfig; the adapter turns its id into a list
                // position to scroll to and select.
                val id = BaseUserConfig.ins().saveGoldenMelodyStyle
                val position = goldenMelodyHomeFragmentAdapter.onSelectStyleId(id)
                scrollToPosition(position)
                update(position)
                goldenMelodyHomeFragment_styleRecyclerView?.also {
                    // After the next layout, runs the scroll listener once with dx 0 so the items
                    // are sized for their first positions.
                    viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            mOnScrollListener.onScrolled(it, 0, 0)
                        }
                    })
                }
            }
        }
        // The content is shown only after everything is bound, and the state frame moves to state
        // 3.
        callback?.setRefreshing(false)
        goldenMelodyHomeFragment_constraintLayoutRoot?.visibility = View.VISIBLE
        goldenMelodyHomeFragment_nestedStateFrameLayout?.setState(3)
    }

    /**
     * Hides the content and shows the failed state. Its click listener retries the request.
     */
    override fun onReceivedGrabInformationFailed() {
        goldenMelodyHomeFragment_constraintLayoutRoot?.visibility = View.GONE
        goldenMelodyHomeFragment_nestedStateFrameLayout?.setState(2)
        callback?.setRefreshing(false)
    }

    override fun provideLayoutResId(): Int {
        return R.layout.golden_melody_home_fragment_layout
    }

    /**
     * Takes the style that the picker returned under the "data" extra. Any other request code, a
     * non-OK result or a missing extra leaves the screen as it was.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == OPEN_CODE){
            if (resultCode == Activity.RESULT_OK){
                data?.getParcelableExtra<GoldenMelodyHomeStyleEntity>("data")?.also { style ->
                    val position = goldenMelodyHomeFragmentAdapter.updateSelect(style)
                    // Flags the jump so that, if an idle scroll state follows, the list snaps to
                    // the anchor as it does after an item click.
                    _smoothScrolled = true
                    goldenMelodyHomeFragment_styleRecyclerView?.scrollToPosition(position)
                    update(position)
                }
            }
        }
    }

    /**
     * Geometry of the enlarged slot, computed once in pixels. If dip2px returned its input
     * unchanged, anchorX would be 57, anchorRange 80.5, the base item size 63 and the extra growth
     * at most 19.
     */
    val anchorX = DipPxConversion.dip2px(41f) + DipPxConversion.dip2px(16f) * 1f
    val anchorRange = DipPxConversion.dip2px(72.5f) + DipPxConversion.dip2px(8f) * 1f
    val originalSize = DipPxConversion.dip2px(63f)
    val dip2px = DipPxConversion.dip2px(19f)

    /**
     * Resizes each visible item by how close its centre is to anchorX. It grows linearly from the
     * base size at anchorX ± anchorRange to the base plus dip2px at anchorX. Changing the layout
     * params makes RecyclerView lay the items out again.
     */
    internal val mOnScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Calls with dx of exactly 1 or -1 are skipped. The code's own calls pass 0 (first
            // layout) or 10 (after a snap), so those always run.
            if (dx == -1 || dx == 1) {
                return
            }
            val manager = recyclerView.layoutManager as? LinearLayoutManager
            if (manager == null) {
                return
            }

            var first = manager.findFirstVisibleItemPosition()
            val last = manager.findLastVisibleItemPosition()

            val startX = anchorX - anchorRange
            val endX = anchorX + anchorRange

            while (first <= last) {
                val child = manager.findViewByPosition(first)
                if (child != null) {
                    val midX = child.left + child.width / 2f

                    // Example in the units above: startX is -23.5 and endX is 137.5. A child
                    // centred at 97 is in the right half, so prop is (137.5 - 97) / 80.5 ≈ 0.50.
                    // That gives delta ≈ 9.6, a size of about 73 and translationY of about -4.8.
                    val prop = when {
                        midX < startX || midX > endX -> {
                            // we're too left or too right, size is constant
                            0f
                        }
                        midX < anchorX -> {
                            // left half. prop goes from 0 to 1
                            (midX - startX) / anchorRange
                        }
                        midX > anchorX -> {
                            // right half. prop goes from 1 to 0
                            (endX - midX) / anchorRange
                        }
                        else -> {
                            // midX == anchorX
                            1f
                        }
                    }

                    // A child without layout params ends the whole pass at that point, so the
                    // later children in the pass are not resized.
                    val lp = child.layoutParams ?: return
                    val delta = prop * dip2px
                    val size = (originalSize + delta).roundToInt()
                    // Horizontal padding is added to the width only, so the content area stays
                    // square at size by size.
                    lp.width = size + child.paddingEnd + child.paddingStart
                    lp.height = size
                    // Moves the item up by half its growth, and the pivot is set at its centre.
                    child.translationY = -delta / 2f
                    child.pivotX = lp.width / 2f
                    child.pivotY = lp.height / 2f
                    child.layoutParams = lp

                }
                first ++
            }
        }

        // When scrolling settles after a drag or a flagged scroll, jumps to the item nearest the
        // anchor, updates the selection and resizes the items. Then it pulses the guide background
        // (scale 1.1, 0.9, then 1 over 400 ms). Both flags are cleared at every idle state, even
        // when no snap happens.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    _dragged = true
                }
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (_dragged || _smoothScrolled) {
                        // we should manually "Snap" to the view with its center close to anchorX
                        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                        val first = manager.findFirstVisibleItemPosition()
                        val viewHolder = recyclerView.findViewHolderForAdapterPosition(first)
                        if (viewHolder != null) {
                            // Chooses the next item when more than half of the first visible item
                            // is scrolled off to the left. For example, with width 100 and left
                            // -60, the right edge 40 is under 50, so the target is first + 1.
                            val target = if (
                                viewHolder.itemView.left + viewHolder.itemView.width < viewHolder.itemView.width / 2
                            ) {
                                first + 1
                            } else {
                                first
                            }
                            recyclerView.scrollToPosition(target)
                            update(target)
                            // Passing dx 10 gets past the ±1 guard in onScrolled, so the sizes are
                            // recomputed right after the jump.
                            onScrolled(recyclerView, 10, 10)
                        }

                        goldenMelodyHomeFragment_guideBg?.apply {
                            val scaleToBig = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 0.9f, 1f)
                            val animator =  ObjectAnimator.ofPropertyValuesHolder(
                                this,
                                scaleToBig,
                                PropertyValuesHolder.ofFloat("scaleY", 1.1f, 0.9f, 1f)
                            ).setDuration(400)
                            animator.start()
                        }
                    }
                    _dragged = false
                    _smoothScrolled = false
                }
            }
        }
    }

    /**
     * Hands a successful notice response to the callback, which displays it.
     */
    override fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity) {
        callback?.onDisplayReminderLight(entity)
    }

    /**
     * A failed notice request leaves the screen as it is.
     */
    override fun onReceivedGoldenMelodyNoticeFailed() {

    }

    /**
     * Permission prompts are shown by the callback. When no callback is set, the request and its
     * click listener are dropped.
     */
    override fun onReceivedRequestPermission(
        microphoneSeatsGrab: PermissionsTypeV2,
        simpleIonDialogClickListener: SimpleIonDialogClickListener,
    ) {
        callback?.onReceivedRequestPermission(microphoneSeatsGrab, simpleIonDialogClickListener)
    }


}
