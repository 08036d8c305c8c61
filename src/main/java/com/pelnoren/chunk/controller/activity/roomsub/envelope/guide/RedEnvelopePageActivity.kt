/*
 * Shows the red envelope entry page, with a title bar holding a record link, three clickable
 * option views and a notice text, and hands every click to the presenter. The state frame starts
 * in state 1 while the configuration request runs. The presenter then calls
 * revertGetConfigurationFailed, which sets state 2, or setDescribe, which fills the notice, shows
 * or hides the third option and sets state 3. Retrying puts the frame back into state 1 before the
 * presenter sends the request again.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.guide

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity
import com.pelnoren.party.R

class RedEnvelopePageActivity :
    BaseMVPFrameActivity<RedEnvelopePageContract.IPresenter, RedEnvelopePageContract.IModel>(),
    RedEnvelopePageContract.IView {
    /**
     * Visible only when the loaded configuration carries promoRedEnvelopeInfo; hidden otherwise.
     */
    private var redEnvelopeExpand: LinearLayout? = null
    private var red_envelope_notice_tips: BaseTextView? = null
    private var state_frame_layout: StateFrameLayout? = null

    override fun providePresenter(): RedEnvelopePageContract.IPresenter {
        return RedEnvelopePagePresenter()
    }

    override fun provideModel(): RedEnvelopePageContract.IModel {
        return RedEnvelopePageModel()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.red_envelope_page_layout)

        val view = findViewById<TopView>(R.id.titleView)
        view.showBottomLine(false)
        view.initCommonTop(R.string.room_compere_red_envelope_title)
        val rightTextView = view.rightTextView
        rightTextView.setText(R.string.room_compere_red_envelope_record)
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.yc_70b))
        // The right-hand record text opens the red envelope list through the presenter.
        rightTextView.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mPresenter.openList()
            }
        })

        red_envelope_notice_tips = findViewById(R.id.red_envelope_notice_tips)
        state_frame_layout = findViewById(R.id.state_frame_layout)
        // State 1 is shown while the configuration is being requested
        state_frame_layout?.apply {
            setState(1)
            // The frame is put back into the loading state first, so it shows loading until the
            // new request's outcome reaches revertGetConfigurationFailed or setDescribe.
            resetOnRetryListener {
                setState(1)
                mPresenter.retryListener()
            }
        }
        // All three options share one listener, which tells them apart by view id.
        findViewById<View>(R.id.red_envelope_password).setOnClickListener(mOnBaseClickListener)
        findViewById<View>(R.id.red_envelope_fens).setOnClickListener(mOnBaseClickListener)
        redEnvelopeExpand = findViewById(R.id.red_envelope_expand)
        redEnvelopeExpand?.setOnClickListener(mOnBaseClickListener)
    }

    /**
     * Maps the clicked view id to the type passed to openRedEnvelope: password gives 1, fens gives
     * 2 and expand gives 3. Any other id does nothing.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.red_envelope_password -> {
                    mPresenter.openRedEnvelope(1)
                }

                R.id.red_envelope_fens -> {
                    mPresenter.openRedEnvelope(2)
                }

                R.id.red_envelope_expand -> {
                    mPresenter.openRedEnvelope(3)
                }
            }
        }
    }

    /**
     * Left empty because the first configuration request starts in the presenter's onIViewCreated.
     */
    override fun initData() {
    }

    /**
     * Called by the presenter when the configuration request fails. State 2 replaces the loading
     * state, and the retry listener set in initViews starts a new request.
     */
    override fun revertGetConfigurationFailed() {
        state_frame_layout?.setState(2)
    }

    /**
     * Fills the notice from info.describe. The expand option is shown only when
     * promoRedEnvelopeInfo is non-null. State 3 is set last, after the content is in place.
     */
    override fun setDescribe(info: RedEnvelopeConfigEntity) {
        red_envelope_notice_tips?.setText(info.describe)
        redEnvelopeExpand?.visibility =
            if (info.promoRedEnvelopeInfo != null) View.VISIBLE else View.GONE
        state_frame_layout?.setState(3)
    }


}
