/*
 * Shows the family call reward configuration as tabs over a ViewPager2, with one page per
 * CallRewardConfigEntity. make() packs the family id, the list and a start index into the
 * arguments and wraps the fragment in a DialogHint. initViews reads them back and dismisses when
 * the arguments are missing, the id is NO_ID, or the list is null or empty. TabLayoutMediator
 * labels each tab with the entry's times plus a unit string. The adapter binds the first one or
 * two awards of each entry into a family row and a user row. The dialog reports priority 150 to
 * DialogHint.
 */
package com.pelnoren.chunk.controller.dialog.family.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnoren.chunk.getParcelableArrayListCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.richtext.RichTextManager
import com.pelnoren.chunk.model.family.CallAwardsConfigTypeEntity
import com.pelnoren.chunk.model.family.CallRewardConfigEntity
import com.pelnoren.party.R

/**
 * Describe:家族团队击奖励
 */
class CallRewardDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Stays NO_ID until initViews reads the "id" argument, and a value still equal to NO_ID makes
     * the dialog dismiss itself.
     */
    private var mFamilyId = NO_ID
    private var dialogBackground: View? = null
    private var optionDialog: View? = null
    private var confirm: View? = null
    private var rewardTab: MaterialTabLayout? = null
    private var rewardViewPager: ViewPager2? = null

    companion object {
        //默认ID
        private const val NO_ID = -1

        /**
         * @param activity         使用的Activity
         * @param rewardEntity     家族团击奖励
         */
        @JvmStatic
        fun make(
            activity: FragmentActivity,
            familyId: Int,
            rewardEntity: ArrayList<CallRewardConfigEntity>,
            selectIndex: Int = 0
        ): DialogHint {
            val dialogFragment = CallRewardDialog()
            dialogFragment.setDependentActivity(activity)
            val data = Bundle()
            // These keys ("id", "scope", "key_1") must match the ones read in initViews, or the
            // dialog sees defaults and dismisses.
            data.putInt("id", familyId)
            data.putParcelableArrayList("scope", rewardEntity)
            data.putInt("key_1", selectIndex)
            dialogFragment.arguments = data
            return DialogHint.make(dialogFragment)
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun onViewCreated() {
        super.onViewCreated()
        initViews()
    }

    private fun initViews() {
        val bundle = arguments
        if (bundle == null) {
            dismiss()
            return
        }
        mFamilyId = bundle.getInt("id", NO_ID)
        val rewardConfig = bundle.getParcelableArrayListCompat("scope", CallRewardConfigEntity::class.java)
        // For example, make(activity, -1, list) or a call with an empty list produces a dialog
        // that dismisses itself before any view is bound.
        if (NO_ID == mFamilyId || rewardConfig == null || rewardConfig.isEmpty()) {
            dismiss()
            return
        }
        // The start index is not checked against the list size here; it goes straight to
        // setCurrentItem.
        val selectIndex = bundle.getInt("key_1", 0)
        dialogBackground = findViewById(R.id.rootLayout)
        optionDialog = findViewById(R.id.optionDialog)
        confirm = findViewById(R.id.confirm)
        rewardTab = findViewById(R.id.rewardTab)
        rewardViewPager = findViewById(R.id.rewardViewPager)
        initTabViewPager(rewardConfig, selectIndex)
        initEvent()
    }

    private fun initTabViewPager(
        rewardConfig: ArrayList<CallRewardConfigEntity>,
        selectIndex: Int
    ) {
        rewardConfig.forEach { _ ->
            rewardTab?.let { tabLayout -> tabLayout.addTab(tabLayout.newTab()) }
        }
        val rewordConfigAdapter = CallRewordConfigAdapter(rewardConfig)
        rewardViewPager?.adapter = rewordConfigAdapter
        rewardTab?.let { tableLayout ->
            rewardViewPager?.let { viewPager ->
                val unit = getString(R.string.family_call_dialog_tab_unit)
                // The position passed in indexes the same rewardConfig list the adapter uses, so
                // tab and page stay aligned. An entry with times 5 gets the label "5" followed by
                // the unit string.
                TabLayoutMediator(tableLayout, viewPager) { tab, position ->
                    tab.text = rewardConfig[position].times.toString() + unit
                    tableLayout.disableTooltipText(tab)
                }.attach()
            }
        }
        // Runs after the adapter is set, so the target page exists. Passing false jumps to it
        // without a scroll animation.
        rewardViewPager?.setCurrentItem(selectIndex, false)
    }

    private fun setTabTextState(textView: TextView, isSelect: Boolean) {
        if (isSelect) {
            textView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_9171F7
                )
            )
        } else {
            textView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.design_80b
                )
            )
        }
    }

    private fun initEvent() {
        val evenListener: OnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (null == v) {
                    return
                }
                val id = v.id
                // The listener is shared by three views, and only the confirm button and the
                // background dismiss. Because optionDialog has a click listener, Android consumes
                // taps inside the dialog body there, so they never reach rootLayout and do not
                // close the dialog.
                if (R.id.confirm == id || R.id.rootLayout == id) {
                    dismiss()
                }
            }

        }
        dialogBackground?.setOnClickListener(evenListener)
        optionDialog?.setOnClickListener(evenListener)
        confirm?.setOnClickListener(evenListener)
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val rootView = inflater.inflate(R.layout.dialog_call_reward, null)

        return rootView
    }

    /**
     * 获取对话框的标识
     *
     * @return 标识
     */
    override fun provideTag(): String {
        return "CallRewardDialog"
    }

    /**
     * 优先级
     *
     * 数值越大，优先级越靠前，越先处处理
     * 不同弹窗会有自己的优先级，如有冲突请联系相关人
     * @return 优先级
     */
    override fun providePriority(): Int {
        return 150
    }

    /**
     * A null or empty list gives zero pages. Each page shows one CallRewardConfigEntity through a
     * CallRewordConfigViewHolder.
     */
    class CallRewordConfigAdapter(private val mData: List<CallRewardConfigEntity>?) :
        RecyclerView.Adapter<CallRewordConfigAdapter.CallRewordConfigViewHolder>() {
        /**
         * Built once per adapter with the default_load drawable and shared by every image load in
         * every holder.
         */
        private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build()
        override fun getItemCount(): Int {
            return if (!mData.isNullOrEmpty()) mData.size else 0
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CallRewordConfigViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_call_reward_config, parent, false)
            return CallRewordConfigViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: CallRewordConfigViewHolder,
            position: Int
        ) {
            holder.bindUi(getItem(position), mOptions)
        }

        /**
         * Returns null for an empty list or an out-of-range position, and bindUi treats that as
         * "hide everything".
         */
        fun getItem(position: Int): CallRewardConfigEntity? {
            return if (!mData.isNullOrEmpty() && position in 0 until mData.size) {
                mData[position]
            } else {
                null
            }
        }

        class CallRewordConfigViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            private val familyRewardImg: ImageView =
                itemView.findViewById(R.id.familyRewardImg)
            private val labelFamily: TextView = itemView.findViewById(R.id.labelFamily)
            private val familyActiveText: TextView =
                itemView.findViewById(R.id.familyActiveText)
            private val userRewardImg: ImageView = itemView.findViewById(R.id.userRewardImg)
            private val labelUser: TextView = itemView.findViewById(R.id.labelUser)
            private val userActiveText: TextView = itemView.findViewById(R.id.userActiveText)
            /**
             * Resolved once per holder from the theme context and reused for both title texts.
             */
            private val activeColor: Int =
                ContextCompat.getColor(itemView.context, R.color.design_main_v2)

            fun bindUi(itemData: CallRewardConfigEntity?, mOptions: DisplayImageOptions) {
                // Null or empty awards hide every row, since a recycled holder may still show an
                // earlier page.
                if (null == itemData) {
                    hideAllRows()
                    return
                }
                val size = itemData.awards.size
                if (size < 1) {
                    hideAllRows()
                    return
                }
                // One award fills only the family row and hides the user row. Two or more fill the
                // family row from awards[0] and the user row from awards[1], and any further
                // awards are not shown. Every visibility is set explicitly in both branches, so a
                // recycled holder never keeps rows from its last page.
                if (1 == size) {
                    val familyAward = itemData.awards[0] as CallAwardsConfigTypeEntity
                    familyRewardImg.visibility = View.VISIBLE
                    labelFamily.visibility = View.VISIBLE
                    familyActiveText.visibility = View.VISIBLE
                    userRewardImg.visibility = View.GONE
                    labelUser.visibility = View.GONE
                    userActiveText.visibility = View.GONE
                    labelFamily.text = familyAward.target
                    setFontText(familyActiveText, familyAward.title, activeColor)
                    ImageLoader.ins().displayImage(
                        familyAward.url,
                        familyRewardImg,
                        mOptions
                    )
                } else {
                    familyRewardImg.visibility = View.VISIBLE
                    labelFamily.visibility = View.VISIBLE
                    familyActiveText.visibility = View.VISIBLE
                    userRewardImg.visibility = View.VISIBLE
                    labelUser.visibility = View.VISIBLE
                    userActiveText.visibility = View.VISIBLE
                    val familyAward = itemData.awards[0] as CallAwardsConfigTypeEntity
                    val userAward = itemData.awards[1] as CallAwardsConfigTypeEntity
                    labelFamily.text = familyAward.target
                    setFontText(familyActiveText, familyAward.title, activeColor)
                    ImageLoader.ins().displayImage(
                        familyAward.url,
                        familyRewardImg,
                        mOptions
                    )
                    labelUser.text = userAward.target
                    setFontText(userActiveText, userAward.title, activeColor)
                    ImageLoader.ins().displayImage(userAward.url, userRewardImg, mOptions)
                }
            }

            /**
             * Used both for null data and for an entry without awards, leaving the page blank.
             */
            private fun hideAllRows() {
                familyRewardImg.visibility = View.GONE
                labelFamily.visibility = View.GONE
                familyActiveText.visibility = View.GONE
                userRewardImg.visibility = View.GONE
                labelUser.visibility = View.GONE
                userActiveText.visibility = View.GONE
            }

            /**
             * Hands the title to RichTextManager with range arguments 0 and 4 and the same colour
             * for both colour arguments, then shows the returned text.
             */
            private fun setFontText(textView: TextView, str: CharSequence, color: Int) {
                val formatStr = RichTextManager.getInstance()
                    .replace(textView.context, str, 0, 4, color, color)
                textView.text = formatStr
            }

        }
    }
}
