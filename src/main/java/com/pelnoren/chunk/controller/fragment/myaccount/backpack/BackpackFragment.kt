/*
 * Shows four backpack list pages (treasure, memento, gift, decoration) in a horizontal ViewPager2
 * linked to a tab strip, where each tab shows a red dot when its stored remind count is above
 * zero. newInstance stores "type" in the arguments, and setArguments turns it into
 * defaultSelectTab. onViewCreated builds the pages, attaches the tabs and then moves to that
 * default page. Switching pages clears the old page's reminds and hides its dot, while onPause and
 * a child's remind-clear callback clear the current tab through clearRemind.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.backpack

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.controller.activity.users.backpack.record.BackpackRecordActivity
import com.pelnoren.party.R

/**
 * Passed as `this` to each BackpackListFragment, so child pages can call
 * onBackpackItemRemindClear.
 */
class BackpackFragment : BaseFragment(),
    IBackpackItemRemindListener {

    private val viewPager2: ViewPager2 by lazy { findViewById<ViewPager2>(R.id.viewPager2) }

    private val userRecordLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.userRecordLayout)
    }

    private var mTab: MaterialTabLayout? = null

    /**
     * Index order must match titles and the `when` branches in clearRemind and initTabLayout: 0
     * treasure, 1 memento, 2 gift, 3 decoration.
     */
    private val fragmentList: MutableList<BackpackListFragment> = ArrayList(4)

    /**
     * Stays 0 when no arguments are set.
     */
    private var defaultSelectTab: Int = 0

    companion object {
        fun newInstance(type: String?, sourceRoomId: String? = null): BackpackFragment {
            val fragment = BackpackFragment()
            val bundle = Bundle()
            // room_id is stored only when it is non-null and non-empty, so newInstance("gift", "")
            // yields a bundle holding only "type".
            if (null != sourceRoomId && 0 < sourceRoomId.length) {
                bundle.putString("room_id", sourceRoomId)
            }
            if (null != type) {
                bundle.putString("type", type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The default tab is computed whenever arguments are assigned, including from newInstance;
     * null arguments leave the previous value.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (null != args) {
            defaultSelectTab = IBackpackTypeUtil.getIndexByType(args.getString("type"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_backpack, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        mTab = findViewById(R.id.tab)
        // Pages are added in fixed index order, reusing restored instances when the pager already
        // holds them.
        fragmentList.add(pageFragment(0, "treasure"))
        fragmentList.add(pageFragment(1, "memento"))
        fragmentList.add(pageFragment(2, "gift"))
        fragmentList.add(pageFragment(3, "decoration"))
        // The adapter hands out the pre-built instances instead of creating new ones, so
        // fragmentList and the pager share the same objects.
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragmentList.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragmentList[position]
            }

        }

        // Must run after the adapter is set, because TabLayoutMediator.attach throws if ViewPager2
        // has no adapter.
        initTabLayout()

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only a real change clears the previous page's reminds and hides its tab dot, but
                // onSelected runs on every selection callback.
                if (position != preSelectedPage) {
                    fragmentList[preSelectedPage].clearAllRemind()
                    mTab?.getTabAt(preSelectedPage)?.customView?.findViewById<View>(R.id.tab_remind)?.visibility = View.GONE
                    preSelectedPage = position
                }
                fragmentList[position].onSelected()
            }
        })

        userRecordLayout.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                Intent().apply {
                    setClass(userRecordLayout.context, BackpackRecordActivity::class.java)
                    startActivity(this)
                }
            }
        })

        viewPager2.currentItem = defaultSelectTab
        preSelectedPage = defaultSelectTab
    }

    /**
     * Reuses a page instance the pager restored under its "f" + index tag, else creates a new one.
     */
    private fun pageFragment(index: Int, type: String): BackpackListFragment =
        childFragmentManager.findFragmentByTag("f$index") as? BackpackListFragment
            ?: BackpackListFragment.newInstance(type, null, this)

    /**
     * Pausing treats the visible category as seen and clears its remind.
     */
    override fun onPause() {
        super.onPause()
        clearRemind()
    }

    /**
     * 清空当前tab小红点
     */
    private fun clearRemind() {
        val currentItem = viewPager2.currentItem
        // The dot is hidden for any index, but an index outside 0..3 clears no RemindManager
        // remind.
        mTab?.getTabAt(currentItem)?.customView?.findViewById<View>(R.id.tab_remind)?.visibility = View.GONE
        when (currentItem) {
            0 -> RemindManager.instance().clearBackPackTreasureRemind()
            1 -> RemindManager.instance().clearBackPackMementoRemind()
            2 -> RemindManager.instance().clearBackPackFreeGiftRemind()
            3 -> RemindManager.instance().clearBackPackDecorationRemind()
        }
    }

    /**
     * Tracks the last selected page for the page-change callback, so its reminds can be cleared
     * when the user leaves it.
     */
    private var preSelectedPage = 0
    /**
     * Title order matches the page order in fragmentList.
     */
    private val titles = arrayOf(R.string.back_pack_tab_box, R.string.back_pack_tab_token, R.string.back_pack_tab_gift, R.string.back_pack_tab_limit_time_dress)
    private fun initTabLayout() {
        // Without a context the mediator is never attached, so the tabs get no custom views.
        val context = context ?: return
        val black = ContextCompat.getColor(context, R.color.black)
        val selectColor = ContextCompat.getColor(context, R.color.color_ff583c)

        mTab?.let {
            // Runs once per tab when the mediator attaches and reads BaseUserConfig counts at that
            // moment; a count of 0 hides the dot.
            TabLayoutMediator(it, viewPager2) { tab, position ->
                tab.setCustomView(R.layout.tab_view_backpack_item)
                tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.setText(titles[position])

                val showRemind = when (position) {
                    0 -> BaseUserConfig.ins().backpackTreasureRemindCount > 0
                    1 -> BaseUserConfig.ins().backpackMementoRemindCount > 0
                    2 -> BaseUserConfig.ins().backpackFreeGiftRemindCount > 0
                    3 -> BaseUserConfig.ins().backpackDecorationRemindCount > 0
                    else -> false
                }
                tab.customView?.findViewById<RemindLampView>(R.id.tab_remind)?.visibility = if (showRemind) View.VISIBLE else View.GONE
            }.attach()
            // Reselect and select apply the same highlight, so tapping the current tab keeps its
            // style.
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                override fun onTabReselected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(selectColor)
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.setBackgroundResource(R.drawable.backpack_tab_selected_bg)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(black)
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.background = null
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(selectColor)
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.setBackgroundResource(R.drawable.backpack_tab_selected_bg)
                }

            })
            // Selecting the default tab applies its highlight, and through the mediator it also
            // moves the pager.
            val tabAt = it.getTabAt(defaultSelectTab)
            tabAt?.select()
        }



    }


    /**
     * 取消选中
     */
    fun cancelSelected() {
        // Only valid after onViewCreated has filled fragmentList; the call is delegated to the
        // visible page.
        fragmentList[viewPager2.currentItem].cancelSelected()
    }

    /**
     * Invoked by a child page when its reminds are consumed, and clears the current tab.
     */
    override fun onBackpackItemRemindClear() {
        clearRemind()
    }

}
