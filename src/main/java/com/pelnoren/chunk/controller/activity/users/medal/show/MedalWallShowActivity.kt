/*
 * Shows a set of medal entries as a swiping ViewPager2 carousel with a horizontal selector strip
 * below it, and fills the name, introduction and time texts for the entry in view. Loading is
 * driven by the presenter: initViews shows the spinner with state 3, and the presenter then calls
 * one of the three onReceivedMyWallShow callbacks, which set the spinner, the state layout and the
 * content's visibility. The carousel and the strip stay in step: tapping a strip item moves the
 * pager to that item's tag, and each page change scrolls and marks the strip and refreshes the
 * texts. openActivity in the companion builds the launching Intent.
 */
package com.pelnoren.chunk.controller.activity.users.medal.show

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.CenterLayoutManager
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.mood.page.util.MallScalePage2Transformer
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.show.adapter.MedalWallButtonRewardAdapter
import com.pelnoren.chunk.controller.activity.users.medal.show.adapter.MedalWallShowAdapter
import com.pelnoren.chunk.controller.activity.users.medal.show.entity.MedalWallsShowEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * Acts as the contract's view; providePresenter and provideModel supply the other two sides, and
 * mPresenter answers hasSelf, hasActivity and the reload requests.
 */
class MedalWallShowActivity : BaseMVPFrameActivity<MedalWallShowContract.IPresenter, MedalWallShowContract.IModel>(),
    MedalWallShowContract.IView {

    /**
     * Each lazy lookup runs once, on first access, and keeps that result, so first use must come
     * after setContentView in initViews.
     */
    private val nestedStateFrameLayout:NestedStateFrameLayout? by lazy { findViewById<NestedStateFrameLayout?>(R.id.medalWallActivity_nestedStateFrameLayout) }
    private val nameText:BaseTextView? by lazy {  findViewById<BaseTextView?>(R.id.medalWallShowActivity_name) }
    private val detailsText:BaseTextView? by lazy {  findViewById<BaseTextView?>(R.id.medalWallShowActivity_details) }
    private val detailsTimeText:BaseTextView? by lazy {  findViewById<BaseTextView?>(R.id.medalWallShowActivity_detailsTime) }
    private val obtainedRecyclerView:RecyclerView? by lazy {  findViewById<RecyclerView?>(R.id.medalWallShowActivity_obtainedRecyclerView) }
    private val obtainedText:BaseTextView? by lazy {  findViewById<BaseTextView?>(R.id.medalWallShowActivity_obtainedText) }
    private val acquiredTimeText:BaseTextView? by lazy {  findViewById<BaseTextView?>(R.id.medalWallShowActivity_acquiredTime) }
    private val rootBg:View? by lazy {  findViewById<View?>(R.id.medalWallActivity_rootBg) }



    var medalWallActivity_root:View? = null
    var medalWallActivity_swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var medalWallShowActivity_viewPager2:ViewPager2? = null
    /**
     * Backs the pager; its onPageSelected(position) returns the entity shown at that position,
     * which the page callback compares and passes to update.
     */
    private val medalWallShowAdapter:MedalWallShowAdapter = MedalWallShowAdapter()

    /**
     * One listener serves the back button, the all-wall button and every selector item; a null
     * view makes the elvis return end the call early.
     */
    private val mClickListener = object:OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when(v?.id ?: return){
                R.id.medalWallActivity_back->{
                    finish()
                }
                R.id.medalWallActivity_allWall->{
                    mPresenter.openAllWall()
                }
                // Selector items carry their position as an Int tag, and any other tag is ignored.
                // requestTransform re-runs the page transformers so scaling also applies after
                // this animated jump.
                R.id.medalWallButtonRewardAdapter_rootView -> {
                    val tag = v.tag
                    if(tag is Int){
                        medalWallShowActivity_viewPager2?.let {
                            it.setCurrentItem(tag,true)
                            it.requestTransform()
                        }
                    }
                }
            }
        }
    }
    /**
     * Declared after mClickListener because property initializers run in order; placed earlier,
     * the adapter would receive an uninitialized listener.
     */
    private val medalWallButtonRewardAdapter = MedalWallButtonRewardAdapter(mClickListener)
    override fun initViews() {
        supportStatusBar(false)
        setContentView(R.layout.medal_wall_show_layout)
        findViewById<View>(R.id.medalWallActivity_back)?.let {
            supportTitleView(it,true)
            it.setOnClickListener(mClickListener)
        }
        // The all-wall entry stays hidden while mPresenter.hasSelf() is true and shows otherwise.
        findViewById<View>(R.id.medalWallActivity_allWall)?.let {
            it.setOnClickListener(mClickListener)
            //查看自己的勋章墙时隐藏
            if(mPresenter.hasSelf()){
                it.visibility = View.GONE
            }else{
                it.visibility = View.VISIBLE
            }
        }

        medalWallActivity_root = findViewById<View>(R.id.medalWallActivity_root)?.apply {
            supportTitleView(this,true)
        }
        // Pull-to-refresh is turned off, so the layout's refreshing flag serves only as a loading
        // spinner.
        medalWallActivity_swipeRefreshSmartMoreLayout = findViewById<SwipeRefreshSmartMoreLayout>(R.id.medalWallActivity_swipeRefreshSmartMoreLayout)?.apply {
            medalWallActivity_root?.visibility = View.VISIBLE;
            setCanRefresh(false)
        }
        // Starts in loading form: spinner on and state 3. Tapping the failure page restores that
        // form, hides the content and asks the presenter to request the data again.
        nestedStateFrameLayout?.apply {
            medalWallActivity_swipeRefreshSmartMoreLayout?.isRefreshing = true
            setState(3)
            setFailedPageClickedListener(object:NestedStateFrameLayout.StateClickedListener{
                override fun onClicked() {
                    setState(3)
                    medalWallActivity_root?.visibility = View.GONE
                    medalWallActivity_swipeRefreshSmartMoreLayout?.isRefreshing = true
                    mPresenter.onRequestMyWallShow()
                }
            })
        }
        medalWallShowActivity_viewPager2 = findViewById<ViewPager2?>(R.id.medalWallShowActivity_viewPager2)?.apply {
            adapter = medalWallShowAdapter
            registerOnPageChangeCallback(object:ViewPager2.OnPageChangeCallback(){
                // Remembers the last entity shown, so a callback that yields an equal entity does
                // not scroll the strip or refresh the texts again.
                var list: MedalWallsShowEntity? = null
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // For example, selecting position 2 fetches entity 2; if it differs from the
                    // stored one, the strip scrolls to 2, item 2 is marked and the texts are
                    // refreshed.
                    val onPageSelected = medalWallShowAdapter.onPageSelected(position)
                    if(list == null || onPageSelected != list){
                        list = onPageSelected
                        obtainedRecyclerView?.smoothScrollToPosition(position)
                        medalWallButtonRewardAdapter.notifySelect(position)
                        update(list)
                        this@apply.requestTransform()
                    }
                }
            })
            // The pager's first child is its inner RecyclerView; 70dp side padding with
            // clipToPadding off leaves room for the neighbouring pages to show at both edges. The
            // is-check skips padding if that child is not a RecyclerView.
            val padding = DipPxConversion.dip2px(70f)
            val rv = this.getChildAt(0);
            rv.setOverScrollMode(ViewPager2.OVER_SCROLL_NEVER);
            if (rv is RecyclerView){
                rv.setPadding(padding, 0, padding, 0)
                rv.setClipToPadding(false)
            }
            // Pages are first scaled by MallScalePage2Transformer, then spaced by a 1dp margin.
            val compositePageTransformer = CompositePageTransformer()
            compositePageTransformer.addTransformer(MallScalePage2Transformer())
            compositePageTransformer.addTransformer(MarginPageTransformer(DipPxConversion.dip2px(1f)))
            setPageTransformer(compositePageTransformer)
        }
        obtainedRecyclerView?.apply {
            adapter = medalWallButtonRewardAdapter
            // CenterLayoutManager lays the selector strip out horizontally.
            val centerLayoutManager = CenterLayoutManager(context)
            centerLayoutManager.orientation = RecyclerView.HORIZONTAL
            layoutManager = centerLayoutManager
        }
    }

    override fun initData() {

    }


    /**
     * A null entity leaves every view unchanged. The time views change only when both
     * detailsTimeText and acquiredTimeText exist, and additionalText is written only when
     * detailsTimeText exists.
     */
    private fun update(list: MedalWallsShowEntity?){
        list?.let {
            nameText?.let {textView->
                textView.text =it.name
            }

            detailsText?.let {textView->
                textView.text = it.introduction
            }
            detailsTimeText?.let {detailsTimeTextView->
                acquiredTimeText?.let { acquiredTimeTextView ->
                    if(!it.hasAcquiredTime()){
                        // Used when hasAcquiredTime() returns false: acquiredTime is formatted
                        // with the yyyy_MM_dd pattern into the obtain-time string, the progress
                        // text is hidden and rootBg is shown.
                        acquiredTimeTextView.text =acquiredTimeTextView.resources.getString(R.string.dress_collection_obtain_time, TimeFormat.getTime(it.acquiredTime, TimeFormat.Pattern.yyyy_MM_dd))
                        acquiredTimeTextView.visibility = View.VISIBLE
                        detailsTimeTextView.visibility = View.GONE
                        rootBg?.visibility = View.VISIBLE
                    }else{
                        acquiredTimeTextView.visibility = View.GONE
                        //判断是不是活动得的勋章 是活动的 就不显示
                        if(mPresenter.hasActivity()){
                            detailsTimeTextView.visibility = View.GONE
                        }else{
                            // For example, currentProgressValue 3 and needProgressValue 5 fill the
                            // two arguments of wall_count_txt_tips.
                            detailsTimeTextView.text = detailsTimeTextView.resources.getString(R.string.wall_count_txt_tips, it.currentProgressValue, it.needProgressValue)
                            detailsTimeTextView.visibility = View.VISIBLE
                        }
                        rootBg?.visibility = View.GONE
                    }
                }
                obtainedText?.let { obtainedTextView->
                    obtainedTextView.text = it.additionalText
                }
            }
        }
    }

    override fun providePresenter(): MedalWallShowContract.IPresenter {
        return MedalWallShowPresenter()
    }

    override fun provideModel(): MedalWallShowContract.IModel {
        return MedalWallShowModel()
    }

    /**
     * Failure path: the spinner stops, the state layout moves to state 2 and the content is
     * hidden.
     */
    override fun onReceivedMyWallShowFailed() {
        medalWallActivity_swipeRefreshSmartMoreLayout?.let {
            it.isRefreshing = false
        }
        nestedStateFrameLayout?.let {
            it.setState(2)
        }
        medalWallActivity_root?.visibility = View.GONE
    }

    /**
     * Empty path: the content is hidden, the spinner stops and the state layout moves to state 4.
     */
    override fun onReceivedMyWallShowEmpty() {
        medalWallActivity_root?.visibility = View.GONE
        medalWallActivity_swipeRefreshSmartMoreLayout?.let {
            it.isRefreshing = false
        }
        nestedStateFrameLayout?.let {
            it.setState(4)
        }
    }

    /**
     * Fills the texts from showEntity first, then gives the same list to both adapters so that
     * pager pages and strip items share positions, and only after that shows the content and moves
     * both to offset.
     */
    override fun onReceivedMyWallShowSucceed(category: String?, entity: ArrayList<MedalWallsShowEntity>, levelId: Int, showEntity: MedalWallsShowEntity?, offset: Int, self: Boolean) {
        update(showEntity)
        medalWallShowAdapter.setData(entity)
        medalWallButtonRewardAdapter.sedData(entity)
        medalWallActivity_root?.visibility = View.VISIBLE

        medalWallActivity_swipeRefreshSmartMoreLayout?.let {
            it.isRefreshing = false
        }
        nestedStateFrameLayout?.let {
            it.setState(3)
        }
        medalWallShowActivity_viewPager2?.let {
            // Jumps without animation; if the item changes, the page callback runs and may refresh
            // the texts from the entity at offset.
            it.setCurrentItem(offset,false)
        }
        medalWallButtonRewardAdapter.notifySelect(offset)
        obtainedRecyclerView?.apply {
            //活动得的勋章不显示
            if (TextUtils.equals(category, "activity")) {
                visibility = View.GONE
            } else {
                // For example, a list of one entry at level 1 hides the strip when self is false;
                // with self true, the strip shows and scrolls to offset.
                if(entity.size == 1 && entity[0].level == 1  &&!self){
                    visibility = View.GONE
                }else{
                    visibility = View.VISIBLE
                    smoothScrollToPosition(offset)
                }
            }
        }
    }

    companion object{
        /**
         * Does nothing when medal or context is null. The user extra is added only when non-null,
         * and formWall is always put under "key_1".
         */
        fun openActivity(medal:SimpleMedalWallEntity?,formWall:Boolean,user:BaseUserEntity?,context: Context?){
            medal?.let { medalWallEntity ->
                context?.let { context ->
                    val intent = Intent(context, MedalWallShowActivity::class.java)
                    intent.putExtra("data",medalWallEntity)
                    user?.let { intent.putExtra("user_info",it) }
                    intent.putExtra("key_1",formWall)
                    context.startActivity(intent)
                }
            }
        }
    }
}
