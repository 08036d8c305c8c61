/*
 * Shows the family management log on two ViewPager2 pages, family entries and member entries for
 * one family id, with a two-tab header above them. Tapping a tab switches pages only while
 * contentLayout's state is 3. Each page change recolors the tabs and moves the indicator. The
 * pages report their refresh state back as a fragment result, which turns the spinner on or off.
 * When a page reports missing management authority, the activity switches to an empty state, locks
 * paging and shows a dialog that cannot be cancelled and closes the screen.
 */
package com.pelnoren.chunk.controller.activity.family.manage

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.party.R

/**
 * 军团管理日志
 */
class FamilyManageLogActivity : BaseActivity(), FamilyManageLogFragment.ILogActivityCallback {

    companion object {
        /**
         * 跳转
         */
        @JvmStatic
        fun open(context: Context?, familyId: String?) {
            // A null context silently does nothing.
            if (context == null) return

            val intent = Intent(context, FamilyManageLogActivity::class.java)
            intent.putExtra("family_id", familyId)
            // Any context that is not a ComponentActivity gets FLAG_ACTIVITY_NEW_TASK, because
            // Android requires a new task when an activity is started from outside an activity.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }


    /**
     * 军团ID
     */
    private var mFamilyId: String? = null

    /**
     * 刷新布局
     */
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null

    /**
     * 有状态布局
     */
    private var contentLayout: NestedStateFrameLayout? = null

    private var tableRowRoom: BaseTextView? = null
    private var tableRowMember: BaseTextView? = null
    private var tableRowIndicatorRoom: ImageView? = null
    private var tableRowIndicatorMember: ImageView? = null
    private var viewPager: ViewPager2? = null
    /**
     * Kept in a field so that onDestroy can unregister this exact instance.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            this@FamilyManageLogActivity.onPageSelected(position)
        }
    }
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.tableRowRoom -> {
                    // Once onNoAuthorityOfManagement sets the state to 4, tab taps no longer
                    // change pages.
                    if (contentLayout?.state == 3) {
                        viewPager?.currentItem = 0
                    }
                }
                R.id.tableRowMember -> {
                    if (contentLayout?.state == 3) {
                        viewPager?.currentItem = 1
                    }
                }
            }
        }
    }



    override fun receiveParam() {
        // This may be null and is passed unchanged to both page fragments, so it must be set
        // before initViews creates them.
        mFamilyId = intent?.getStringExtra("family_id")
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_family_manage_log_layout)
        findViewById<TopView>(R.id.topView).initCommonTop(R.string.room_management_log)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        contentLayout = findViewById(R.id.contentLayout)
        // Starts in state 3, the only state in which the tab clicks act.
        contentLayout?.state = 3

        tableRowRoom = findViewById(R.id.tableRowRoom)
        tableRowMember = findViewById(R.id.tableRowMember)
        tableRowIndicatorRoom = findViewById(R.id.tableRowIndicatorRoom)
        tableRowIndicatorMember = findViewById(R.id.tableRowIndicatorMember)
        viewPager = findViewById(R.id.viewPager)

        tableRowRoom?.setOnClickListener(clickListener)
        tableRowMember?.setOnClickListener(clickListener)

        // Both fragments are created up front and createFragment returns them by index. Index 0
        // ("family") belongs to tableRowRoom and index 1 ("member") to tableRowMember, matching
        // the click handler and onPageSelected.
        val fragments = arrayOf(FamilyManageLogFragment.newInstance(mFamilyId, "family"),
                FamilyManageLogFragment.newInstance(mFamilyId, "member"))
        viewPager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        viewPager?.registerOnPageChangeCallback(onPageChangeCallback)
    }

    override fun initData() {
        // The listener is tied to this activity's lifecycle and only handles results sent under
        // "request_key".
        supportFragmentManager.setFragmentResultListener(
                "request_key", this) { requestKey, result ->
            when (requestKey) {
                "request_key" -> {
                    // If the bundle has no "result_key", getBoolean returns false and the spinner
                    // stops.
                    val isRefreshing = result.getBoolean("result_key")
                    swipeRefreshSmartMoreLayout?.setRefreshing(isRefreshing)
                }
            }
        }
    }

    /**
     * 页面切换时更新标签颜色和指示器
     */
    private fun onPageSelected(position: Int) {
        val colorHot = ContextCompat.getColor(this, R.color.color_ff583c)
        val colorNormal = ContextCompat.getColor(this, R.color.yc_50b)
        // With no adapter the count is 0, so the loop does nothing.
        val pageCount = (if (viewPager?.adapter != null) viewPager?.adapter!!.itemCount else 0)
        // Only indices 0 and 1 have a branch, so further pages would leave the header unchanged.
        // For example, position 1 gives the room tab the normal color and an INVISIBLE indicator
        // (which still keeps its space), and gives the member tab the hot color and a visible
        // indicator.
        for (i in 0 until pageCount) {
            when (i) {
                0 -> {
                    val targetColor = if (i == position) colorHot else colorNormal
                    tableRowRoom?.setTextColor(targetColor)
                    tableRowIndicatorRoom?.visibility = if (i == position) View.VISIBLE else View.INVISIBLE
                }
                1 -> {
                    val targetColor = if (i == position) colorHot else colorNormal
                    tableRowMember?.setTextColor(targetColor)
                    tableRowIndicatorMember?.visibility = if (i == position) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback so the ViewPager2 no longer holds a reference to it.
        viewPager?.unregisterOnPageChangeCallback(onPageChangeCallback)
    }

    /**
     * Shows the permission empty image and message inside contentLayout.
     */
    override fun onNoAuthorityOfManagement(errMsg: String?) {
        contentLayout?.state = 4
        val emptyView = contentLayout?.findViewById<ImageView>(R.id.emptyImg)
        val messageView = contentLayout?.findViewById<BaseTextView>(R.id.emptyMessage)
        emptyView?.setImageResource(R.drawable.public_permission_empty)
        messageView?.setText(R.string.room_management_log_no_authority)
        // Turns off swiping, so together with state 4 the current page is locked.
        viewPager?.isUserInputEnabled = false

        // A null errMsg is shown as empty text, and confirming finishes the activity.
        DialogHint.make(DialogConfig.Type.UnCancelable,
                4,
                this,
                errMsg ?: "",
                R.string.str_confirm
        ) { finish() }.show()
    }
}
