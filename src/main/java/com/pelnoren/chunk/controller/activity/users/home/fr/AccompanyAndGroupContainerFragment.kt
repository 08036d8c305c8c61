/*
 * Shows a user's accompaniment content in a two-page ViewPager2: page 0 is the user's
 * accompaniment list and page 1 is their uploaded accompaniment groups. Two text tabs switch the
 * pages, and a page-change callback keeps the tab highlight in step with swipes. All view binding,
 * page building and tip setup happen only when the arguments carry a "userId" string, which
 * newInstance supplies. A tip header is shown only on the signed-in user's own page.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.home.fr.accompany.UserHomeAccompanyFragment
import com.pelnoren.chunk.controller.activity.users.home.fr.group.AccompanyGroupFragment
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.party.R

class AccompanyAndGroupContainerFragment : BaseFragment() {
    private lateinit var mVpContainer: ViewPager2
    private lateinit var mTvAccompanyShowSubTitle: BaseTextView
    private lateinit var mViAccompanyShowSubTitleLine1: View
    private lateinit var mViAccompanyShowSubTitleLine2: View
    private lateinit var mTvAll: BaseTextView
    private lateinit var mTvMyGroup: BaseTextView
    /**
     * Rebuilt from scratch on each onViewCreated; the adapter returns these exact instances, so
     * position 0 and 1 here decide page order.
     */
    val mFragments = ArrayList<Fragment>()

    private var userId: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_accompany_and_group_container, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no "userId" argument, nothing below runs and the lateinit views stay unassigned.
        arguments?.getString("userId")?.let {
            userId = it
            mVpContainer = view.findViewById(R.id.mVpContainer)
            mTvAccompanyShowSubTitle = view.findViewById(R.id.mTvAccompanyShowSubTitle)
            mViAccompanyShowSubTitleLine1 = view.findViewById(R.id.mViAccompanyShowSubTitleLine1)
            mViAccompanyShowSubTitleLine2 = view.findViewById(R.id.mViAccompanyShowSubTitleLine2)
            mTvAll = view.findViewById(R.id.mTvAll)
            mTvMyGroup = view.findViewById(R.id.mTvMyGroup)

            mTvAll.setOnClickListener(mOnBaseClickListener)
            mTvMyGroup.setOnClickListener(mOnBaseClickListener)

            mFragments.clear()
            mFragments.add(UserHomeAccompanyFragment.newInstance(userId!!))
            val roomManager = RoomManager.currentNullableInstance()
            // Picks how the group page operates: no current room gives ACCOMPANY_RECORD_MUSIC, a
            // room of type Normal gives ACCOMPANY_ROOM_ON_WHEAT, and any other room type falls
            // back to ACCOMPANY_RECORD_MUSIC.
            val accompanyOperateEnum = if (roomManager == null) {
                AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC
            } else if (roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Normal) {
                AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT
            } else {
                AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC
            }
            mFragments.add(
                AccompanyGroupFragment.newInstance(
                    userId!!, AccompanyGroupEnum.UPLOADED_ACCOMPANY,
                    accompanyOperateEnum, null, false, true
                )
            )

            // With only two pages, a limit of 2 keeps both pages created while either is shown.
            mVpContainer.offscreenPageLimit = 2
            mVpContainer.adapter = object : FragmentStateAdapter(this) {
                // Page count follows the list, so two pages here.
                override fun getItemCount(): Int = mFragments.size

                override fun createFragment(position: Int): Fragment {
                    return mFragments[position]
                }
            }
            // Swipes and tab clicks both end here, because a click sets currentItem, which fires
            // onPageSelected and repaints the tabs.
            mVpContainer.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    changeChooseTab(position)
                }
            })
            // Highlights tab 0 at once, since no page-selected event has been handled yet.
            changeChooseTab()

            checkShowAccompanyTip()
        }
    }

    /**
     * Index 0 highlights the All tab; any other index highlights the group tab. Passing 0 to
     * setBackgroundResource removes the other tab's background.
     */
    private fun changeChooseTab(index: Int = 0) {
        if (index == 0) {
            mTvAll.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_13_5)
            mTvMyGroup.setBackgroundResource(0)
        } else {
            mTvAll.setBackgroundResource(0)
            mTvMyGroup.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_13_5)
        }
    }

    /**
     * isSelf compares the signed-in user's id with the viewed userId. The tip shows only on one's
     * own page while isShowUploadBeats is false. For example, viewing another user's page always
     * hides it.
     */
    private fun checkShowAccompanyTip() {
        // 是否自己的主页
        val isSelf = BaseUserConfig.ins().userId.equals(userId)
        // 是否展示伴奏的提示信息
        if (isSelf && !BaseUserConfig.ins().isShowUploadBeats) {
            mTvAccompanyShowSubTitle.visibility = View.VISIBLE
            mViAccompanyShowSubTitleLine1.visibility = View.VISIBLE
            mViAccompanyShowSubTitleLine2.visibility = View.VISIBLE
        } else {
            mTvAccompanyShowSubTitle.visibility = View.GONE
            mViAccompanyShowSubTitleLine1.visibility = View.GONE
            mViAccompanyShowSubTitleLine2.visibility = View.GONE
        }

        // 分组的tab显示 我的
        if (BaseUserConfig.ins().userId.equals(userId)) {
            // Own page gets the "my groups" label; anyone else's page gets the plain "groups"
            // label.
            mTvMyGroup.setText(R.string.accompany_group_tab_my_groups)
        } else {
            mTvMyGroup.setText(R.string.accompany_group_tab_groups)
        }
    }

    /**
     * Built when the fragment is constructed, so it already exists when onViewCreated attaches it.
     * It maps each tab view to its page index.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (v == mTvAll) {
                mVpContainer.currentItem = 0
            } else if (v == mTvMyGroup) {
                mVpContainer.currentItem = 1
            }
        }
    }



    companion object {
        @JvmStatic
        fun newInstance(userId: String): AccompanyAndGroupContainerFragment {
            val fragment = AccompanyAndGroupContainerFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
