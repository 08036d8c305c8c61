/*
 * Shows one game-box subject as a panel: a title and tag header, a ViewPager2 of text pages with
 * tab labels and a sliding indicator, two remind lamps and a text-size button. notifyFragment
 * builds or refreshes the page fragments in the shared mFragments list, and setVpDataWithTab puts
 * an adapter over that list. Page changes from swipes or tab clicks go through changePosition,
 * which recolours the tabs, moves the indicator and clears lamps. notifyRemind raises the lamps
 * from change tags, and touches, tab clicks and page changes clear them. reset empties the
 * fragment list, so the next notifyFragment call rebuilds the pages.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.property

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxPropertyHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.property.frag.VoiceChatGameBoxSubjectFragment
import com.pelnoren.chunk.controller.dialog.room.VoiceRoomGameBoxTextSizeModifyPanelDialog
import com.pelnoren.party.R

/**
 * listener is only asked for the host activity when the text-size panel opens.
 */
class VoiceChatGameBoxSubjectHolder(inflater: LayoutInflater, parent: ConstraintLayout?, val listener: Listener) : VoiceChatGameBoxPropertyHolder {

    private val mLayout: ConstraintLayout
    private val mClVoiceChatGameBoxSubjectTitleContainer: ConstraintLayout
    private val mTvVoiceChatGameBoxSubjectTitle: BaseTextView
    private val mTvVoiceChatGameBoxSubjectTag: BaseTextView
    private val mVpVoiceChatGameBoxSubject: ViewPager2
    private val mLlVoiceChatGameBoxSubjectTabRoot: ConstraintLayout
    private val textSizeBtn: BaseTextView
    private val mTvVoiceChatGameBoxSubjectTab1: BaseTextView
    private val mTvVoiceChatGameBoxSubjectTab2: BaseTextView
    private val mTvVoiceChatGameBoxSubjectTab3: BaseTextView
    private val mViVoiceChatGameBoxSubjectIndicator: View
    private val mRlvVoiceChatGameBoxRemind1: RemindLampView
    private val mRlvVoiceChatGameBoxRemind2: RemindLampView
    private val mBtvVoiceChatBoxMore: View
    private val mBtvVoiceChatBoxEdit: View

    private var fragmentStateAdapter: BaseFragmentStateAdapter? = null
    private val mFragments = ArrayList<Fragment>()

    /**
     * Set by notifyFragment. When true the pages are content, answer, describe; when false they
     * are content, describe. That decides the page count, which tab maps to which page and which
     * page clears the describe lamp.
     */
    private var isCurrentSubjectOwnerTemp = false
    /**
     * Kept only so notifyFragment can tell whether the roles changed and the pages must be
     * rebuilt.
     */
    private var isOwnerOrManagerTemp = false
    /**
     * Pending lamp states. notifyRemind sets them, and they are read later by its delayed post, so
     * clearing one before the post runs keeps that lamp hidden.
     */
    private var contentRemind = false
    private var describeRemind = false

    /**
     * A single click handler for the three tabs and the text-size button, dispatched on view id.
     */
    private val mOnBaseClickListener = object :OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mTvVoiceChatGameBoxSubjectTab1->{
                    vpChange(0)
                    hideRemind1()
                }
                R.id.mTvVoiceChatGameBoxSubjectTab2->{
                    vpChange(1)
                }
                // For the owner, Tab3 is describe at page 2; for others describe sits at page 1,
                // because no answer page exists.
                R.id.mTvVoiceChatGameBoxSubjectTab3->{
                    if (isCurrentSubjectOwnerTemp) {
                        vpChange(2)
                    } else {
                        vpChange(1)
                    }
                    hideRemind2()
                }
                R.id.textSizeBtn->{
                    changeTextSize()
                }
            }
        }

    }

    /**
     * Swipes and setCurrentItem both end here, so tab colours, the indicator and lamp clearing
     * stay in one place.
     */
    private val mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            changePosition(position)
        }
    }

    init {
        mLayout = inflater.inflate(R.layout.holder_voice_chat_box_subject_layout, parent, false) as ConstraintLayout
        mClVoiceChatGameBoxSubjectTitleContainer = mLayout.findViewById(R.id.mClVoiceChatGameBoxSubjectTitleContainer)
        mTvVoiceChatGameBoxSubjectTitle = mLayout.findViewById(R.id.mTvVoiceChatGameBoxSubjectTitle)
        mTvVoiceChatGameBoxSubjectTag = mLayout.findViewById(R.id.mTvVoiceChatGameBoxSubjectTag)
        mVpVoiceChatGameBoxSubject = mLayout.findViewById(R.id.mVpVoiceChatGameBoxSubject)
        mLlVoiceChatGameBoxSubjectTabRoot = mLayout.findViewById(R.id.mLlVoiceChatGameBoxSubjectTabRoot)
        textSizeBtn = mLayout.findViewById(R.id.textSizeBtn)
        mTvVoiceChatGameBoxSubjectTab1 = mLayout.findViewById(R.id.mTvVoiceChatGameBoxSubjectTab1)
        mTvVoiceChatGameBoxSubjectTab2 = mLayout.findViewById(R.id.mTvVoiceChatGameBoxSubjectTab2)
        mTvVoiceChatGameBoxSubjectTab3 = mLayout.findViewById(R.id.mTvVoiceChatGameBoxSubjectTab3)
        mViVoiceChatGameBoxSubjectIndicator = mLayout.findViewById(R.id.mViVoiceChatGameBoxSubjectIndicator)
        mRlvVoiceChatGameBoxRemind1 = mLayout.findViewById(R.id.mRlvVoiceChatGameBoxRemind1)
        mRlvVoiceChatGameBoxRemind2 = mLayout.findViewById(R.id.mRlvVoiceChatGameBoxRemind2)
        mBtvVoiceChatBoxMore = mLayout.findViewById(R.id.mBtvVoiceChatBoxMore)
        mBtvVoiceChatBoxEdit = mLayout.findViewById(R.id.mBtvVoiceChatBoxEdit)

        mVpVoiceChatGameBoxSubject.registerOnPageChangeCallback(mOnPageChangeCallback)

        // When the panel is touched and the user is on the page a lamp points to, that lamp is
        // cleared. Page 0 clears content. Describe is cleared by a non-owner on any later page, or
        // by the owner on page 2. Returning false lets the touch go on as normal.
        mLayout.setOnTouchListener { _, _ ->
            if (mVpVoiceChatGameBoxSubject.currentItem == 0) {
                hideRemind1()
            } else {
                if (!isCurrentSubjectOwnerTemp || mVpVoiceChatGameBoxSubject.currentItem == 2) {
                    hideRemind2()
                }
            }
            return@setOnTouchListener false
        }
        // Touches inside the pages go to the pager's inner RecyclerView before mLayout's listener
        // sees them. When the first child is a RecyclerView, the same lamp rule is applied there
        // too, and false is returned so that scrolling is not intercepted.
        val childAt = mVpVoiceChatGameBoxSubject.getChildAt(0)
        if (childAt is RecyclerView) {
            childAt.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (mVpVoiceChatGameBoxSubject.currentItem == 0) {
                        hideRemind1()
                    } else {
                        if (!isCurrentSubjectOwnerTemp || mVpVoiceChatGameBoxSubject.currentItem == 2) {
                            hideRemind2()
                        }
                    }
                    return false
                }
            })
        }
        mTvVoiceChatGameBoxSubjectTab1.setOnClickListener(mOnBaseClickListener)
        mTvVoiceChatGameBoxSubjectTab2.setOnClickListener(mOnBaseClickListener)
        mTvVoiceChatGameBoxSubjectTab3.setOnClickListener(mOnBaseClickListener)
        textSizeBtn.setOnClickListener(mOnBaseClickListener)

    }

    /**
     * A view can have only one parent, so the view is detached from its old parent before being
     * added. Index 0 puts it under the container's other children. With a null container the view
     * is only detached.
     */
    override fun addToContainer(container: ConstraintLayout?) {
        mLayout.let {
            var parent = it.parent
            if (parent != container) {
                if (parent is ViewGroup) {
                    parent.removeView(it)
                }
                container?.addView(it, 0)
            }
        }
    }

    override fun removeFromContainer() {
        mLayout.let {
            var parent = it.parent
            if (parent is ViewGroup) {
                parent.removeView(it)
            }
        }
    }

    /**
     * The item count is read before the list is cleared, so the old size is what gets passed to
     * notify. isOwnerOrManagerTemp is left unchanged. The tab row and text-size button become
     * INVISIBLE, so they keep their space until setVpDataWithTab shows them again.
     */
    override fun reset() {
        mTvVoiceChatGameBoxSubjectTitle.visibility = View.GONE
        mTvVoiceChatGameBoxSubjectTitle.text = null
        mTvVoiceChatGameBoxSubjectTag.visibility = View.GONE
        mTvVoiceChatGameBoxSubjectTag.text = null
        fragmentStateAdapter?.let {
            val itemCount = fragmentStateAdapter?.itemCount ?: 0
            mFragments?.clear()
            it.notify(itemCount)
        }
        mFragments?.clear()
        mLlVoiceChatGameBoxSubjectTabRoot.visibility = View.INVISIBLE
        textSizeBtn.visibility = View.INVISIBLE

        mRlvVoiceChatGameBoxRemind1.visibility = View.GONE
        mRlvVoiceChatGameBoxRemind2.visibility = View.GONE

        isCurrentSubjectOwnerTemp = false
        contentRemind = false
        describeRemind = false
    }

    /**
     * The tag view is hidden when classify is null or empty. The two flags pick one of three
     * layouts. Both true: More and Edit become INVISIBLE and the end margin is design_space_20.
     * Both false: both become GONE and the end margin is design_space_32. Any mix: More is
     * INVISIBLE, Edit is GONE and the end margin is design_space_20. Start and top margins are the
     * same in all three cases.
     */
    fun notifyTitleAndPosition(title: String?, classify: String?, isShowMore: Boolean , isShowEdit: Boolean) {
        mTvVoiceChatGameBoxSubjectTitle.visibility = View.VISIBLE
        mTvVoiceChatGameBoxSubjectTitle.text = title
        mTvVoiceChatGameBoxSubjectTag.visibility = if (TextUtils.isEmpty(classify)) View.GONE else View.VISIBLE
        mTvVoiceChatGameBoxSubjectTag.text = classify

        if (isShowMore == true && isShowEdit == true) {
            mBtvVoiceChatBoxMore.visibility = View.INVISIBLE
            mBtvVoiceChatBoxEdit.visibility = View.INVISIBLE
            val layoutParams = mClVoiceChatGameBoxSubjectTitleContainer.layoutParams as ConstraintLayout.LayoutParams
            // setMargins takes left, top, right and bottom. requestLayout is needed because the
            // params object is changed in place.
            layoutParams.setMargins(
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_32).toInt(),
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_20).toInt(),
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_20).toInt(),0)
            mClVoiceChatGameBoxSubjectTitleContainer.requestLayout()
        } else if (isShowMore == false && isShowEdit == false) {
            mBtvVoiceChatBoxMore.visibility = View.GONE
            mBtvVoiceChatBoxEdit.visibility = View.GONE
            val layoutParams = mClVoiceChatGameBoxSubjectTitleContainer.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_32).toInt(),
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_20).toInt(),
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_32).toInt(),0)
            mClVoiceChatGameBoxSubjectTitleContainer.requestLayout()
        } else {
            mBtvVoiceChatBoxMore.visibility = View.INVISIBLE
            mBtvVoiceChatBoxEdit.visibility = View.GONE
            val layoutParams = mClVoiceChatGameBoxSubjectTitleContainer.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_32).toInt(),
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_20).toInt(),
                    mClVoiceChatGameBoxSubjectTitleContainer!!.resources.getDimension(R.dimen.design_space_20).toInt(),0)
            mClVoiceChatGameBoxSubjectTitleContainer.requestLayout()
        }
    }

    /**
     * A null or empty array returns at once and leaves the lamps as they are. The flags are only
     * ever set here, never cleared, so a tag missing from this call does not turn off a lamp
     * raised earlier. Tags other than "content" and "describe" are ignored.
     */
    fun notifyRemind(changeTag: Array<String>? = null) {
        if(CollectionUtils.isEmpty(changeTag)){return}
        changeTag?.let {
            it.forEach {
                if (it == "content") {
                    contentRemind = true
                } else if (it == "describe") {
                    describeRemind = true
                }
            }
        }

        // The lamps are applied 250 ms later, from the flags as they stand then. For example,
        // ["content"] followed by a tap on Tab1 within 250 ms leaves lamp 1 hidden.
        mLayout.postDelayed({
            if (contentRemind) {
                mRlvVoiceChatGameBoxRemind1.visibility = View.VISIBLE
            } else {
                mRlvVoiceChatGameBoxRemind1.visibility = View.GONE
            }
            if (describeRemind) {
                mRlvVoiceChatGameBoxRemind2.visibility = View.VISIBLE
            } else {
                mRlvVoiceChatGameBoxRemind2.visibility = View.GONE
            }
        }, 250)
    }

    /**
     * Clears both the view and the flag, so a pending notifyRemind post does not show the lamp
     * again.
     */
    fun hideRemind1() {
        mRlvVoiceChatGameBoxRemind1.visibility = View.GONE
        contentRemind = false
    }

    fun hideRemind2() {
        mRlvVoiceChatGameBoxRemind2.visibility = View.GONE
        describeRemind = false
    }

    /**
     * The font size comes from textSizeConfig, indexed by the stored text-size id; an id outside
     * 0..5 throws. The first call builds the pages. Later calls with the same owner and manager
     * flags update the existing fragments in place. A change in either flag rebuilds the list and
     * the adapter.
     */
    fun notifyFragment(act: FragmentActivity, isCurrentSubjectOwner: Boolean,isOwnerOrManager : Boolean, contentText: String?, contentResources: Array<String>?, answer: String?, describe: String?) {
        val gameBoxTextSizeId = BaseUserConfig.ins().gameBoxTextSizeId
        var dimension = act.resources.getDimension(textSizeConfig[gameBoxTextSizeId])

        if (mFragments.size == 0) {
            isCurrentSubjectOwnerTemp = isCurrentSubjectOwner
            isOwnerOrManagerTemp = isOwnerOrManager
            // The answer page is added only for the subject owner, between content and describe.
            mFragments.add(VoiceChatGameBoxSubjectFragment.newInstance(contentText, dimension, contentResources))
            if (isCurrentSubjectOwner == true) {
                mFragments.add(VoiceChatGameBoxSubjectFragment.newInstance(answer, dimension))
            }
            mFragments.add(VoiceChatGameBoxSubjectFragment.newInstance(describe, dimension))

            setVpDataWithTab(act, isCurrentSubjectOwner)
        } else {
            // The dimension computed above is used only by newly built fragments; updated pages
            // keep the size they already had.
            if (isCurrentSubjectOwnerTemp == isCurrentSubjectOwner && isOwnerOrManagerTemp == isOwnerOrManager) {
                var oldSize = fragmentStateAdapter?.itemCount ?: 0
                mFragments.forEachIndexed { index, fragment ->
                    if (fragment is VoiceChatGameBoxSubjectFragment) {
                        when (index) {
                            0 -> fragment.notifyData(contentText, contentResources)
                            // Index 1 holds answer for the owner and describe for others, matching
                            // the build order above.
                            1 -> {
                                if (isCurrentSubjectOwnerTemp == true) {
                                    fragment.notifyData(answer)
                                } else {
                                    fragment.notifyData(describe)
                                }
                            }
                            2 -> fragment.notifyData(describe)
                        }
                    }
                }
                fragmentStateAdapter?.notify(oldSize)

            } else {
                isCurrentSubjectOwnerTemp = isCurrentSubjectOwner
                isOwnerOrManagerTemp = isOwnerOrManager

                mFragments?.clear()
                mFragments.add(VoiceChatGameBoxSubjectFragment.newInstance(contentText, dimension, contentResources))
                if (isCurrentSubjectOwner == true) {
                    mFragments.add(VoiceChatGameBoxSubjectFragment.newInstance(answer, dimension))
                }
                mFragments.add(VoiceChatGameBoxSubjectFragment.newInstance(describe, dimension))

                setVpDataWithTab(act, isCurrentSubjectOwner)
            }
        }
    }

    /**
     * A new adapter is made each time. createFragment hands back the instance already held in
     * mFragments, so data pushed to those fragments reaches the pages. offscreenPageLimit equal to
     * the page count keeps every page alive, so text-size updates reach pages that are not shown.
     */
    private fun setVpDataWithTab(act: FragmentActivity, isOwner: Boolean) {
        fragmentStateAdapter = object : BaseFragmentStateAdapter(act) {
            override fun getItemCount(): Int {
                return mFragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return mFragments[position]
            }
        }
        mVpVoiceChatGameBoxSubject.offscreenPageLimit = mFragments.size
        mVpVoiceChatGameBoxSubject.adapter = fragmentStateAdapter

        mLlVoiceChatGameBoxSubjectTabRoot.visibility = View.VISIBLE
        textSizeBtn.visibility = View.VISIBLE
        // Tab2 is the answer tab, so it is shown only when an answer page exists.
        if (isOwner) {
            mTvVoiceChatGameBoxSubjectTab2.visibility = View.VISIBLE
        } else {
            mTvVoiceChatGameBoxSubjectTab2.visibility = View.GONE
        }

    }

    private fun vpChange(position: Int) {
        mVpVoiceChatGameBoxSubject.setCurrentItem(position)
    }

    /**
     * Kept so that a second tap on the text-size button closes the open panel instead of opening
     * another one.
     */
    private var mPanelDialog: VoiceRoomGameBoxTextSizeModifyPanelDialog? = null

    /**
     * First clears the lamp for the page just reached, then restyles the tabs. The selected tab
     * turns white, the others turn yc_white_50, and the indicator's start and end are tied to the
     * selected tab.
     */
    private fun changePosition(position: Int) {
        if (contentRemind) {
            if (position == 0) {
                hideRemind1()
            }
        }
        if (describeRemind) {
            // For the owner the describe page is index 2, so only landing there clears the lamp.
            if (isCurrentSubjectOwnerTemp) {
                if (position == 2) {
                    hideRemind2()
                }
            } else {
                // For a non-owner, position 0 is content; any other page is describe, so only that
                // clears lamp 2.
                if (position == 0) {
                } else {
                    hideRemind2()
                }
            }
        }
        // Position 1 is ambiguous. For the owner it is the answer page, under Tab2; for others it
        // is describe, under Tab3. Any other value, in practice 2, is the owner's describe page,
        // under Tab3.
        when (position) {
            0 -> {
                mTvVoiceChatGameBoxSubjectTab1.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab1.context, R.color.white))
                mTvVoiceChatGameBoxSubjectTab2.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab2.context, R.color.yc_white_50))
                mTvVoiceChatGameBoxSubjectTab3.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab3.context, R.color.yc_white_50))
                val params = mViVoiceChatGameBoxSubjectIndicator.layoutParams as ConstraintLayout.LayoutParams
                params.startToStart = R.id.mTvVoiceChatGameBoxSubjectTab1
                params.endToEnd = R.id.mTvVoiceChatGameBoxSubjectTab1
                // The params are assigned back to the view so that the new constraints trigger a
                // layout pass and the indicator moves.
                mViVoiceChatGameBoxSubjectIndicator.layoutParams = params
            }
            1 -> {
                if (isCurrentSubjectOwnerTemp) {
                    mTvVoiceChatGameBoxSubjectTab1.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab1.context, R.color.yc_white_50))
                    mTvVoiceChatGameBoxSubjectTab2.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab2.context, R.color.white))
                    mTvVoiceChatGameBoxSubjectTab3.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab3.context, R.color.yc_white_50))

                    val params = mViVoiceChatGameBoxSubjectIndicator.layoutParams as ConstraintLayout.LayoutParams
                    params.startToStart = R.id.mTvVoiceChatGameBoxSubjectTab2
                    params.endToEnd = R.id.mTvVoiceChatGameBoxSubjectTab2
                    mViVoiceChatGameBoxSubjectIndicator.layoutParams = params
                } else {
                    mTvVoiceChatGameBoxSubjectTab1.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab1.context, R.color.yc_white_50))
                    mTvVoiceChatGameBoxSubjectTab2.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab2.context, R.color.yc_white_50))
                    mTvVoiceChatGameBoxSubjectTab3.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab3.context, R.color.white))

                    val params = mViVoiceChatGameBoxSubjectIndicator.layoutParams as ConstraintLayout.LayoutParams
                    params.startToStart = R.id.mTvVoiceChatGameBoxSubjectTab3
                    params.endToEnd = R.id.mTvVoiceChatGameBoxSubjectTab3
                    mViVoiceChatGameBoxSubjectIndicator.layoutParams = params
                }
            }
            else -> {
                mTvVoiceChatGameBoxSubjectTab1.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab1.context, R.color.yc_white_50))
                mTvVoiceChatGameBoxSubjectTab2.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab2.context, R.color.yc_white_50))
                mTvVoiceChatGameBoxSubjectTab3.setTextColor(ContextCompat.getColor(mTvVoiceChatGameBoxSubjectTab3.context, R.color.white))

                val params = mViVoiceChatGameBoxSubjectIndicator.layoutParams as ConstraintLayout.LayoutParams
                params.startToStart = R.id.mTvVoiceChatGameBoxSubjectTab3
                params.endToEnd = R.id.mTvVoiceChatGameBoxSubjectTab3
                mViVoiceChatGameBoxSubjectIndicator.layoutParams = params
            }
        }
    }

    /**
     * Six sizes, from smallest to largest. The stored text-size id is used directly as the index,
     * so ids run from 0 to 5.
     */
    private val textSizeConfig = intArrayOf(
            R.dimen.design_font_smallest,
            R.dimen.design_font_smaller,
            R.dimen.design_font_small,
            R.dimen.design_font_med,
            R.dimen.design_font_normal,
            R.dimen.design_font_large)

    /**
     * Works as a toggle. An open panel is closed; otherwise a panel opens only if listener
     * supplies an activity that is not finishing. The return is a non-local return out of this
     * method, since let is inline.
     */
    private fun changeTextSize() {
        if (mPanelDialog != null && mPanelDialog!!.isShowing) {
            mPanelDialog?.dismiss()
        } else {
            listener.let {
                it.offerActivity()?.let { it1 ->
                    if (it1.isFinishing) {
                        return
                    }
                    val gameBoxTextSizeId = BaseUserConfig.ins().gameBoxTextSizeId
                    mPanelDialog = VoiceRoomGameBoxTextSizeModifyPanelDialog.make(it1, gameBoxTextSizeId, object : VoiceRoomGameBoxTextSizeModifyPanelDialog.ITextSizeChangedListener {
                        // The id is saved before the fragments are resized, so pages built later
                        // by notifyFragment start at the same size.
                        override fun onSizeChanged(textSizeId: Int) {
                            BaseUserConfig.ins().gameBoxTextSizeId = textSizeId
                            val dimension = it1.resources.getDimension(textSizeConfig[textSizeId])
                            mFragments.forEach {
                                if(it is VoiceChatGameBoxSubjectFragment){
                                    it.notifyTextSizeChanged(dimension)
                                }
                            }
                        }
                    })
                    DialogHint.make(mPanelDialog as DialogHint.BizarreTypeDialog).show()
                }
            }
        }
    }

    /**
     * The host supplies the activity the text-size panel is shown on; a null activity means no
     * panel opens.
     */
    interface Listener {
        fun offerActivity(): FragmentActivity?
    }

}
