/*
 * Shows a singer duel record screen: a header with the current user's avatar, nickname and level
 * and three counters, above a two-page pager with detail and songs child fragments. onViewCreated
 * binds the views, hides the header by collapsing the app bar to zero height, and wires the pager
 * and tabs. It also listens for child results under "child_request_key". Each such result is
 * re-posted to the activity under "request_key". When the result also carries "tag_key", the
 * header is restored and filled by notifyHeadState. refresh() passes through to the visible page
 * if that page implements SingerDuelParentRecordListener.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.SingerDuelRefreshListener
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.detail.SingerDuelRecordDetailFragment
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.song.SingerDuelRecordSongsFragment
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelCounterEntity
import com.pelnoren.party.R

class SingerDuelParentRecordFragment : BaseFragment(), SingerDuelRefreshListener {
    /**
     * Tab labels by position: index 0 labels the detail page and index 1 the songs page, matching
     * the order of fragmentList.
     */
    private val titles: Array<Int?> =
        arrayOf<Int?>(R.string.singer_duel_record_details, R.string.singer_duel_record_songs)

    private var ablSingerDuelParentRecordBar: AppBarLayout? = null
    private var tvSingerDuelParentRecordTitle: BaseTextView? = null
    private var pavSingerDuelParentRecordAvatar: PendantAvatarView? = null
    private var nnvSingerDuelParentRecordName: NicknameView? = null
    private var ulvSingerDuelParentRecordLevel: UserLevelView? = null
    private var ivSingerDuelParentRecordRoundBg: ImageView? = null
    private var tvSingerDuelParentRecordRoundNum: BaseTextView? = null
    private var ivSingerDuelParentRecordClipBg: ImageView? = null
    private var tvSingerDuelParentRecordClipNum: BaseTextView? = null
    private var ivSingerDuelParentRecordWinRateBg: ImageView? = null
    private var tvSingerDuelParentRecordWinRateNum: BaseTextView? = null
    private var mtlSingerDuelParentRecordWinRateTab: MaterialTabLayout? = null
    private var vpSingerDuelParentRecordWinRatePager: ViewPager2? = null
    /**
     * Assigned only when the pager view is found in onViewCreated. Reading it earlier, as
     * getItemCount does, throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentList: MutableList<Fragment?>


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_singer_duel_parent_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The header starts collapsed without animation and with height 0, so it takes no space.
        // notifyHeadState later sets WRAP_CONTENT and expands it.
        ablSingerDuelParentRecordBar = view.findViewById<AppBarLayout?>(R.id.ablSingerDuelParentRecordBar)
        if (ablSingerDuelParentRecordBar != null) {
            ablSingerDuelParentRecordBar!!.setExpanded(false, false)
            val layoutParams: ViewGroup.LayoutParams = ablSingerDuelParentRecordBar!!.getLayoutParams()
            layoutParams.height = 0
            ablSingerDuelParentRecordBar!!.requestLayout()
        }

        tvSingerDuelParentRecordTitle = view.findViewById<BaseTextView?>(R.id.tvSingerDuelParentRecordTitle)
        if (tvSingerDuelParentRecordTitle != null) {
            // The cast requires the title's parent to be a LinearLayout, or it throws
            // ClassCastException. The top margin equals the status bar height, so the title sits
            // below the status bar.
            val layoutParams: ViewGroup.LayoutParams = tvSingerDuelParentRecordTitle!!.getLayoutParams()
            (layoutParams as LinearLayout.LayoutParams).setMargins(
                0,
                StatusBarUtil.getStatusBarHeight(tvSingerDuelParentRecordTitle!!.getContext()),
                0,
                0
            )
            tvSingerDuelParentRecordTitle!!.requestLayout()
        }
        pavSingerDuelParentRecordAvatar = view.findViewById<PendantAvatarView?>(R.id.pavSingerDuelParentRecordAvatar)
        nnvSingerDuelParentRecordName = view.findViewById<NicknameView?>(R.id.nnvSingerDuelParentRecordName)
        ulvSingerDuelParentRecordLevel = view.findViewById<UserLevelView?>(R.id.ulvSingerDuelParentRecordLevel)

        ivSingerDuelParentRecordRoundBg = view.findViewById<ImageView?>(R.id.ivSingerDuelParentRecordRoundBg)
        tvSingerDuelParentRecordRoundNum = view.findViewById<BaseTextView?>(R.id.tvSingerDuelParentRecordRoundNum)
        // Each of the three counter cards gets its own background image, loaded by file name
        // through SingerDuelConfig.Resources.
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_ranking_img_glass_01.webp",
            ivSingerDuelParentRecordRoundBg, false
        )

        ivSingerDuelParentRecordClipBg = view.findViewById<ImageView?>(R.id.ivSingerDuelParentRecordClipBg)
        tvSingerDuelParentRecordClipNum = view.findViewById<BaseTextView?>(R.id.tvSingerDuelParentRecordClipNum)
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_ranking_img_glass_02.webp",
            ivSingerDuelParentRecordClipBg, false
        )

        ivSingerDuelParentRecordWinRateBg = view.findViewById<ImageView?>(R.id.ivSingerDuelParentRecordWinRateBg)
        tvSingerDuelParentRecordWinRateNum = view.findViewById<BaseTextView?>(R.id.tvSingerDuelParentRecordWinRateNum)
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_ranking_img_glass_03.webp",
            ivSingerDuelParentRecordWinRateBg, false
        )

        mtlSingerDuelParentRecordWinRateTab =
            view.findViewById<MaterialTabLayout?>(R.id.mtlSingerDuelParentRecordWinRateTab)
        vpSingerDuelParentRecordWinRatePager =
            view.findViewById<ViewPager2?>(R.id.vpSingerDuelParentRecordWinRatePager)

        // Pages and tabs are set up only when the pager exists. If it is missing, fragmentList
        // stays uninitialized.
        if (vpSingerDuelParentRecordWinRatePager != null) {
            fragmentList =
                ArrayList<Fragment?>()
            // Insertion order fixes the page positions: detail is 0 and songs is 1, matching
            // titles.
            fragmentList.add(SingerDuelRecordDetailFragment.newInstance())
            fragmentList.add(SingerDuelRecordSongsFragment.newInstance())
            // The adapter is owned by this fragment, so its pages live in the child fragment
            // manager. Both the result listener below and refresh() rely on that.
            vpSingerDuelParentRecordWinRatePager!!.setAdapter(object :
                FragmentStateAdapter(this@SingerDuelParentRecordFragment) {
                override fun getItemCount(): Int {
                    return fragmentList.size
                }

                override fun createFragment(position: Int): Fragment {
                    // Returns the instance held in the list. After a state restore the adapter
                    // keeps its restored pages instead, so refresh() looks the shown page up by tag.
                    return fragmentList.get(position)!!
                }
            })
            if (mtlSingerDuelParentRecordWinRateTab != null) {
                // Tabs are attached after the adapter is set, so their titles line up with the
                // existing page positions.
                mtlSingerDuelParentRecordWinRateTab!!.attachTabText(vpSingerDuelParentRecordWinRatePager, titles)
            }
        }

        if (pavSingerDuelParentRecordAvatar != null) {
            // One shared listener serves all clicks and dispatches on the view id.
            pavSingerDuelParentRecordAvatar!!.setOnClickListener(onBaseClickListener)
        }

        // Forward the child's result to the activity and expand the header with the counter data
        getChildFragmentManager().setFragmentResultListener(
            "child_request_key",
            this@SingerDuelParentRecordFragment,
        ) { requestKey: String, result: Bundle ->
            when (requestKey) {
                "child_request_key" -> {
                    // Reads false when the key is absent.
                    val singerCreated = result.getBoolean("result_key")
                    // The flag is re-posted to the activity under "request_key" on every child
                    // result, whether or not "tag_key" is set.
                    if (getActivity() != null) {
                        val fragmentManager: FragmentManager? = getActivity()!!.getSupportFragmentManager()
                        if (fragmentManager != null) {
                            val bundle = Bundle()
                            bundle.putBoolean("result_key", singerCreated)
                            fragmentManager.setFragmentResult("request_key", bundle)
                        }
                    }
                    // A missing "tag_key" reads as false, so the header stays hidden and swiping
                    // is left as the layout set it.
                    if (result.getBoolean("tag_key")) {
                        if (vpSingerDuelParentRecordWinRatePager != null) {
                            vpSingerDuelParentRecordWinRatePager!!.setUserInputEnabled(true)
                        }
                        notifyHeadState(
                            result.getParcelableCompat<SingerDuelCounterEntity>(
                                "data",
                                SingerDuelCounterEntity::class.java
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Restores the header's height and expands it with animation, even when counterEntity is null.
     * Avatar, nickname and level come from BaseUserConfig, the current user, not from the entity.
     * The entity only supplies the three counters, and a null entity leaves every view as it was.
     */
    private fun notifyHeadState(counterEntity: SingerDuelCounterEntity?) {
        if (ablSingerDuelParentRecordBar != null) {
            val layoutParams: ViewGroup.LayoutParams = ablSingerDuelParentRecordBar!!.getLayoutParams()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            ablSingerDuelParentRecordBar!!.requestLayout()
            ablSingerDuelParentRecordBar!!.setExpanded(true, true)
        }
        if (counterEntity != null) {
            val userConfig: BaseUserConfig = BaseUserConfig.ins()
            if (pavSingerDuelParentRecordAvatar != null) {
                // The tag holds a user entity, but onAvatarClick builds a fresh one from
                // BaseUserConfig instead of reading this tag.
                pavSingerDuelParentRecordAvatar!!.setTag(userConfig.newUserEntity())
                pavSingerDuelParentRecordAvatar!!.displayAvatarAndPendant(
                    userConfig.getUserPortrait(),
                    userConfig.getUserDressPendantUri()
                )
            }
            if (nnvSingerDuelParentRecordName != null) {
                nnvSingerDuelParentRecordName!!.setNickname(userConfig.newUserEntity())
            }
            if (ulvSingerDuelParentRecordLevel != null) {
                val level: Int = if (userConfig != null) userConfig.getLevel() else 0
                // A level of 0 or below hides the level view entirely instead of showing it.
                if (level > 0) {
                    ulvSingerDuelParentRecordLevel!!.setVisibility(View.VISIBLE)
                    ulvSingerDuelParentRecordLevel!!.setUserLevel(level)
                } else {
                    ulvSingerDuelParentRecordLevel!!.setVisibility(View.GONE)
                }
            }
            if (tvSingerDuelParentRecordRoundNum != null) {
                tvSingerDuelParentRecordRoundNum!!.setText(counterEntity.playNum.toString())
            }
            if (tvSingerDuelParentRecordClipNum != null) {
                tvSingerDuelParentRecordClipNum!!.setText(counterEntity.snippetPassNum.toString())
            }
            if (tvSingerDuelParentRecordWinRateNum != null) {
                // winRate is passed as the format argument of R.string.percentString, so that
                // resource decides how the value is shown.
                tvSingerDuelParentRecordWinRateNum!!.setText(
                    tvSingerDuelParentRecordWinRateNum!!.getContext().getString(
                        R.string.percentString,
                        counterEntity.winRate
                    )
                )
            }
        }
    }

    /**
     * Property initializers run at construction, so this listener exists before onViewCreated uses
     * it, even though it is declared further down.
     */
    private val onBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.pavSingerDuelParentRecordAvatar -> {
                    val userEntity: BaseUserEntity = BaseUserConfig.ins().newUserEntity()
                    onAvatarClick(userEntity)
                }
            }
        }

    }



    /**
     * Does nothing once the fragment is detached from its activity. Otherwise it opens the user
     * panel with "singer_duel_win_rank" as the source and SINGER_DUEL as the follow source.
     */
    private fun onAvatarClick(userEntity: BaseUserEntity) {
        if (getActivity() != null) {
            UserPanelDialog.show(
                getActivity(),
                "singer_duel_win_rank",
                userEntity.getUserId(),
                userEntity,
                false,
                FollowConfig.FollowSource.SINGER_DUEL,
                null
            )
        }
    }

    /**
     * FragmentStateAdapter tags each page "f" plus its item id, and by default the id equals the
     * position. For example, the songs page at position 1 is found as "f1". If that page has not
     * been created yet, the lookup returns null, the type check fails and nothing is refreshed.
     */
    override fun refresh() {
        if (vpSingerDuelParentRecordWinRatePager != null) {
            val fragment = getChildFragmentManager().findFragmentByTag(
                "f" + vpSingerDuelParentRecordWinRatePager!!.getCurrentItem()
            )
            if (fragment is SingerDuelParentRecordListener) {
                fragment.refresh()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SingerDuelParentRecordFragment {
            return SingerDuelParentRecordFragment()
        }
    }
}
