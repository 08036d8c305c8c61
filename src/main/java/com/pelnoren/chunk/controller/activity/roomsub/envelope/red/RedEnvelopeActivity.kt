/*
 * Hosts three red-envelope sending pages in a ViewPager2, with a tab header row, and connects them
 * to an MVP presenter and model. Clicking a header calls tab(), which moves the pager. The pager's
 * page-change callback then calls switchTab() to recolour the headers, so swipes and clicks take
 * the same path. The presenter pushes configuration down through setParameter and the settings and
 * selection callbacks. The fragments send their submissions back through this activity to the
 * presenter. The three fragment fields are shared by the adapter, initData and the presenter
 * callbacks, so they must always point at the fragments actually shown.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.red

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.roomsub.envelope.OnShowTopTipsCallback
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity
import com.pelnoren.chunk.controller.activity.roomsub.envelope.red.fr.FensRedEnvelopFragment
import com.pelnoren.chunk.controller.activity.roomsub.envelope.red.fr.PromoRedEnvelopFragment
import com.pelnoren.chunk.controller.activity.roomsub.envelope.red.fr.PwdRedEnvelopFragment
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class RedEnvelopeActivity : BaseMVPFrameActivity<RedEnvelopeContract.IPresenter, RedEnvelopeContract.IModel>(), RedEnvelopeContract.IView, OnShowTopTipsCallback {
    /**
     * Each call returns a new presenter; provideModel below likewise builds a new model.
     */
    override fun providePresenter(): RedEnvelopeContract.IPresenter {
        return RedEnvelopePresenter()
    }

    override fun provideModel(): RedEnvelopeContract.IModel {
        return RedEnvelopeModel()
    }


    /**
     * These default instances are swapped in initData for fragments the fragment manager already
     * holds. The adapter hands these exact objects to the pager, so page 0 is pwd, page 1 is fens
     * and page 2 is promo.
     */
    @JvmField
    var mPwdRedEnvelopFragment = PwdRedEnvelopFragment()
    @JvmField
    var mFensRedEnvelopFragment = FensRedEnvelopFragment()

    @JvmField
    var mPromoRedEnvelopFragment = PromoRedEnvelopFragment()

    private var fens_text_view: BaseTextView? = null
    private var pwd_text_view: BaseTextView? = null
    private var expand_text_view: BaseTextView? = null
    private var pwd_text_view_line: View? = null
    private var fens_text_view_line: View? = null
    private var expand_text_view_line: View? = null
    private var expandView: RelativeLayout? = null
    private var title_tips_view: BaseTextView? = null


    private var mRedEnvelope_vpViewPager: ViewPager2? = null
    /**
     * Both colours stay 0, which is fully transparent as an ARGB int, until initViews resolves
     * them from resources.
     */
    private var color_b9babf = 0
    private var color_ff583c = 0
    /**
     * Tab numbers run 1 to 3, one more than the page index. The selected header gets color_ff583c
     * and a visible underline, and the other two get color_b9babf with their underlines GONE. For
     * example, page 1 selected gives switchTab(2), which highlights fens. Any other number changes
     * nothing.
     */
    private fun switchTab(tab: Int) {
        if (tab == 1) {
            fens_text_view?.setTextColor(color_b9babf)
            pwd_text_view?.setTextColor(color_ff583c)
            expand_text_view?.setTextColor(color_b9babf)
            pwd_text_view_line?.visibility = View.VISIBLE
            fens_text_view_line?.visibility = View.GONE
            expand_text_view_line?.visibility = View.GONE
        } else if (tab == 2) {
            fens_text_view?.setTextColor(color_ff583c)
            pwd_text_view?.setTextColor(color_b9babf)
            expand_text_view?.setTextColor(color_b9babf)
            pwd_text_view_line?.visibility = View.GONE
            fens_text_view_line?.visibility = View.VISIBLE
            expand_text_view_line?.visibility = View.GONE
        } else if (tab == 3) {
            fens_text_view?.setTextColor(color_b9babf)
            pwd_text_view?.setTextColor(color_b9babf)
            expand_text_view?.setTextColor(color_ff583c)
            pwd_text_view_line?.visibility = View.GONE
            fens_text_view_line?.visibility = View.GONE
            expand_text_view_line?.visibility = View.VISIBLE
        }
    }

    /**
     * Maps the 1-based tab to the 0-based page, so tab(3) selects item 2. Headers are not
     * recoloured here but through onPageChangeCallback; values outside 1 to 3 are ignored.
     */
    override fun tab(tab: Int) {
        if (tab == 1) {
            mRedEnvelope_vpViewPager?.currentItem = 0
        } else if (tab == 2) {
            mRedEnvelope_vpViewPager?.currentItem = 1
        } else if (tab == 3) {
            mRedEnvelope_vpViewPager?.currentItem = 2
        }
    }

    /**
     * The fens and pwd fragments get the same roomCount and config. The promo header is shown only
     * when the config carries promoRedEnvelopeInfo, so a null config also hides it, and only then
     * is the promo fragment given its data.
     */
    override fun setParameter(roomCount: Int, mRedEnvelopeConfigEntity: RedEnvelopeConfigEntity?) {
        mFensRedEnvelopFragment.setParameter(roomCount, mRedEnvelopeConfigEntity)
        mPwdRedEnvelopFragment.setParameter(roomCount, mRedEnvelopeConfigEntity)
        if (mRedEnvelopeConfigEntity?.promoRedEnvelopeInfo != null) {
            expandView?.visibility = View.VISIBLE
            mPromoRedEnvelopFragment.setParameter(mRedEnvelopeConfigEntity.promoRedEnvelopeInfo)
        } else {
            expandView?.visibility = View.GONE
        }
    }

    /**
     * Only the fens and pwd fragments are told that settings changed; the promo fragment is not.
     */
    override fun onRevertSettingsChanged() {
        mFensRedEnvelopFragment.settingsChanged()
        mPwdRedEnvelopFragment.settingsChanged()
    }

    /**
     * Removes the callback registered in initViews so the pager no longer holds a reference back
     * to this activity.
     */
    override fun onViewDestroyed() {
        mRedEnvelope_vpViewPager?.unregisterOnPageChangeCallback(onPageChangeCallback)
    }

    /**
     * When fragments are already attached, for example after the activity is recreated, the fields
     * are pointed at those instances. Without this, setParameter and the other callbacks would
     * reach fresh fragments that are never shown.
     */
    override fun initData() {
        supportFragmentManager.fragments.forEach {
            when (it) {
                is PwdRedEnvelopFragment -> mPwdRedEnvelopFragment = it
                is FensRedEnvelopFragment -> mFensRedEnvelopFragment = it
                is PromoRedEnvelopFragment -> mPromoRedEnvelopFragment = it
            }
        }
        // Each fragment is handed this activity, which implements the view contract and
        // OnShowTopTipsCallback.
        mPwdRedEnvelopFragment.set(this)
        mFensRedEnvelopFragment.set(this)
        mPromoRedEnvelopFragment.set(this)
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        // The content view must be set before any findViewById below, and the colours are resolved
        // before the pager can fire a page callback.
        setContentView(R.layout.red_envelope_layout)
        color_b9babf = ContextCompat.getColor(this, R.color.color_b9babf)
        color_ff583c = ContextCompat.getColor(this, R.color.color_ff583c)
        val topView = findViewById<TopView>(R.id.titleView)
        topView.showBottomLine(false)
        topView.initCommonTop(R.string.room_compere_red_envelope_title)
        findViewById<View>(R.id.pwd_view).setOnClickListener(mOnBaseClickListener)
        findViewById<View>(R.id.fens_view).setOnClickListener(mOnBaseClickListener)
        expandView = findViewById<RelativeLayout>(R.id.expand_view)
        expandView?.setOnClickListener(mOnBaseClickListener)
        findViewById<View>(R.id.root_view).setOnClickListener(mOnBaseClickListener)
        fens_text_view = findViewById<BaseTextView>(R.id.fens_text_view)
        fens_text_view_line = findViewById<View>(R.id.fens_text_view_line)
        pwd_text_view = findViewById<BaseTextView>(R.id.pwd_text_view)
        pwd_text_view_line = findViewById<View>(R.id.pwd_text_view_line)
        expand_text_view = findViewById<BaseTextView>(R.id.expand_text_view)
        expand_text_view_line = findViewById<View>(R.id.expand_text_view_line)

        title_tips_view = findViewById<BaseTextView>(R.id.title_tips_view)
        // Starts with the tips line cleared and hidden until a fragment supplies text.
        show("")
        mRedEnvelope_vpViewPager = findViewById<ViewPager2>(R.id.redEnvelope_vpViewPager)
        // The callback is registered before the adapter is set, so the first page selection also
        // highlights its header.
        mRedEnvelope_vpViewPager?.registerOnPageChangeCallback(onPageChangeCallback)
        // FragmentStateAdapter(this) ties the pages to this activity's fragment manager and
        // lifecycle; the count is fixed at 3 whether or not the promo header is visible.
        mRedEnvelope_vpViewPager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return 3
            }

            // Returns the shared field instances rather than new fragments; every position of 2 or
            // more falls through to the promo page.
            override fun createFragment(position: Int): Fragment {
                when(position) {
                    0 -> {
                        return mPwdRedEnvelopFragment
                    }

                    1 -> {
                        return mFensRedEnvelopFragment
                    }

                    else -> {
                        return mPromoRedEnvelopFragment
                    }
                }
            }
        }
    }

    /**
     * Converts the 0-based page into the 1-based tab, so page 2 gives switchTab(3).
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            switchTab(position + 1)
        }
    }

    /**
     * Header clicks go through tab(), never switchTab directly. A click on root_view makes the
     * root focusable and gives it focus, which takes focus away from any input field, and then
     * closes the soft keyboard.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.pwd_view -> {
                    tab(1)
                }

                R.id.fens_view -> {
                    tab(2)
                }

                R.id.expand_view -> {
                    tab(3)
                }

                R.id.root_view -> {
                    v.isFocusableInTouchMode = true
                    v.isFocusable = true
                    v.requestFocus()
                    SoftKeyboardUtils.closeSoftKeyBoard(this@RedEnvelopeActivity)
                }
            }
        }
    }

    override fun show(t: String) {
        // Returns silently when called before initViews has found the tips view.
        val tipsView = title_tips_view ?: return
        // An empty string clears the text and hides the view; any other text shows it.
        if (TextUtils.isEmpty(t)) {
            tipsView.text = ""
            tipsView.visibility = View.GONE
        } else {
            tipsView.text = t
            tipsView.visibility = View.VISIBLE
        }
    }

    /**
     * 粉丝红包发送
     * @param currentTotalAmountNumber 额度
     * @param currentRedEnvelopNumber 红包个数
     * @param currentRedEnvelopCode 红包种类
     */
    override fun onFensSubmit(currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, userId: Int, time: Int,checked:Boolean) {
        // Relays the fens page's input to the presenter unchanged.
        mPresenter.onRequestFensSubmit(currentTotalAmountNumber, currentRedEnvelopNumber, currentRedEnvelopCode, userId, time,checked);
    }

    /**
     * 口令红包发送
     * @param currentTotalAmountNumber 额度
     * @param currentRedEnvelopNumber 红包个数
     * @param currentRedEnvelopCode 红包种类
     */

    override fun onPwdSubmit(currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, message: String,time:Int,checked:Boolean) {
        // Relays the pwd page's input to the presenter unchanged.
        mPresenter.onRequestPwdSubmit(currentTotalAmountNumber, currentRedEnvelopNumber, currentRedEnvelopCode, message,time,checked);
    }

    /**
     * Only the user count is passed on; the model's matching method also takes maxCount, minCount
     * and unitPrice.
     */
    override fun onExpandSubmit(userCount: Int) {
        mPresenter.onRequestExpandSubmit(userCount)
    }

    override fun openSelectPage() {
        mPresenter.onRequestOpenSelectPage()
    }

    /**
     * The selected friend, possibly null, is delivered only to the fens page.
     */
    override fun onRevertOpenSelectPage(parcelableExtra: FriendsInfo?) {
        mFensRedEnvelopFragment.onRevertOpenSelectPage(parcelableExtra)
    }

    /**
     * super.onBackPressed is not called, so the default back handling is not run here and the
     * outcome depends on the presenter.
     */
    override fun onBackPressed() {
        mPresenter.onRequestBackPressed()
    }
}
