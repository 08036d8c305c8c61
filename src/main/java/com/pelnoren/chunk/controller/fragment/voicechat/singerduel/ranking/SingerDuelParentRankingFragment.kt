/*
 * Shows two singer-duel ranking pages in a swipeable pager with matching tabs, and opens an
 * introduction web page when the question area is tapped. onCreateView inflates the layout, and
 * onViewCreated then binds every view. It pushes the title below the status bar, builds one
 * SingerDuelRankingFragment for win ranking and one for snippet ranking, and serves them through a
 * FragmentStateAdapter. Tab labels come from titles in the same order. The web page URL is read
 * from BaseUserConfig each time the question area is tapped.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.ranking

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.party.R

class SingerDuelParentRankingFragment : BaseFragment() {

    private var flSingerDuelParentRankingTitle: FrameLayout? = null
    private var llSingerDuelParentRankingQuestion: LinearLayout? = null
    private var mtlSingerDuelParentRankingTab: MaterialTabLayout? = null
    private var vpSingerDuelParentRankingPager: ViewPager2? = null

    /**
     * Order must match fragmentList: index 0 labels the TYPE_WIN_RANK page and index 1 labels the
     * TYPE_SNIPPET_RANK page.
     */
    private val titles:Array<Int> = arrayOf(R.string.singer_duel_ranking_victory,R.string.singer_duel_ranking_clip)

    /**
     * Assigned only when the pager view is found in onViewCreated; as with any lateinit property,
     * reading it before that throws.
     */
    lateinit var fragmentList:MutableList<Fragment>

    companion object{

        // The ranking model in this package picks the win-rank endpoint for type 0 and the
        // snippet-rank endpoint for any other value.
        const val TYPE_WIN_RANK = 0
        const val TYPE_SNIPPET_RANK = 1

        @JvmStatic
        fun newInstance():SingerDuelParentRankingFragment{
            return SingerDuelParentRankingFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_singer_duel_parent_ranking,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        flSingerDuelParentRankingTitle = view.findViewById(R.id.flSingerDuelParentRankingTitle)
        flSingerDuelParentRankingTitle?.apply {
            // The cast requires the title's parent to be a LinearLayout; any other parent layout
            // throws ClassCastException here.
            val layoutParams = this.layoutParams as LinearLayout.LayoutParams
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(this.context)
            // The top margin equals the status bar height, so with a 24px status bar the title
            // starts 24px down instead of under the bar.
            layoutParams.setMargins(0,statusBarHeight,0,0)
            // The margins are changed on the existing params object, so a layout pass has to be
            // requested for them to take effect.
            this.requestLayout()
        }

        llSingerDuelParentRankingQuestion = view.findViewById(R.id.llSingerDuelParentRankingQuestion)
        llSingerDuelParentRankingQuestion?.apply {
            setOnClickListener(object :OnBaseClickListener(){
                override fun onBaseClick(v: View?) {
                    openIntroductionWeb()
                }
            })
        }

        mtlSingerDuelParentRankingTab  = view.findViewById(R.id.mtlSingerDuelParentRankingTab)
        vpSingerDuelParentRankingPager = view.findViewById(R.id.vpSingerDuelParentRankingPager)
        vpSingerDuelParentRankingPager?.apply {
            fragmentList = ArrayList()
            fragmentList.add(SingerDuelRankingFragment.newInstance(TYPE_WIN_RANK))
            fragmentList.add(SingerDuelRankingFragment.newInstance(TYPE_SNIPPET_RANK))
            // The item count follows fragmentList, so adding a page means adding both a fragment
            // here and a label to titles.
            adapter = object : FragmentStateAdapter(this@SingerDuelParentRankingFragment){
                override fun getItemCount(): Int {
                    return fragmentList.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragmentList[position]
                }
            }
            mtlSingerDuelParentRankingTab?.attachTabText(this, titles)
        }
    }

    /**
     * 打开简介WEB
     */
    private fun openIntroductionWeb() {
        val url = BaseUserConfig.ins().getSingerDuelRankWebUrl()
        // TextUtils.isEmpty is true for both null and "", so the tap does nothing when no URL is
        // configured.
        if(TextUtils.isEmpty(url)){
            return
        }
        val bundle = Bundle()
        bundle.putString("url",url)
        bundle.putString("title","")
        startEnterActivity(WebViewActivityCompat::class.java,bundle)
    }

}
