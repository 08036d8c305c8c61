/*
 * Builds a stepper screen for choosing how many people a promotional red envelope covers, and
 * shows the count multiplied by a unit price on the submit button. Limits, unit price and link
 * come from a PromoRedEnvelopeInfo passed to setParameter. If that info arrives before the view
 * exists, it is held and applied in initView. Plus and minus clicks move the count by a fixed
 * step, and verifyExpandNumber clamps it and refreshes the icons and button text. Submit hands the
 * final count to the registered OnShowTopTipsCallback.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.red.fr

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.roomsub.envelope.OnShowTopTipsCallback
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.PromoRedEnvelopeInfo
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.party.R

class PromoRedEnvelopFragment : BaseFragment() {
    private var redEnvelopeNumberTv: BaseTextView? = null
    private var minusIv: AppCompatImageView? = null
    private var plusIv: AppCompatImageView? = null
    private var submitBtn: BaseTextView? = null
    private var roomView: View? = null
    private var callback: OnShowTopTipsCallback? = null
    private var mPromoRedEnvelopeInfo: PromoRedEnvelopeInfo? = null
    /**
     * These limits and RATIO are reassigned from the info object, so they are not constants
     * despite their casing.
     */
    private var MIN_EXPAND_NUMBER = 0
    private var MAX_EXPAND_NUMBER = Int.MAX_VALUE
    private var RATIO = 1
    /**
     * This takes the construction-time minimum of 0 and is reset to minUser whenever info is
     * applied.
     */
    private var currentExpandNumber = MIN_EXPAND_NUMBER
    private var mTypeface : Typeface? = null
    private var mLink: String? = null
    /**
     * Tells setParameter whether to apply info now or keep it for initView.
     */
    private var viewCreated = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.let { mTypeface = Typeface.createFromAsset(it.assets, "fonts/Kelson Sans Bold.ttf") }
        // The inflated view is kept and returned again if the view is recreated, so initView runs
        // only on the first call.
        if(roomView == null){
            roomView = inflater.inflate(R.layout.expand_red_envelop_layout, container, false)
            initView(roomView!!)
        }
        return roomView
    }

    private fun initView(view: View){
        redEnvelopeNumberTv = view.findViewById(R.id.redEnvelopeNumberTv)
        redEnvelopeNumberTv?.typeface = mTypeface
        redEnvelopeNumberTv?.text = currentExpandNumber.toString()
        minusIv = view.findViewById(R.id.minusIv)
        minusIv?.setOnClickListener(clickListener)
        plusIv = view.findViewById(R.id.plusIv)
        plusIv?.setOnClickListener(clickListener)
        submitBtn = view.findViewById(R.id.submitBtn)
        view.findViewById<View>(R.id.helperIcon).setOnClickListener(clickListener)
        submitBtn?.setOnClickListener(clickListener)
        viewCreated = true
        // Applies info that setParameter stored before the view existed.
        if(mPromoRedEnvelopeInfo != null) {
            RATIO = mPromoRedEnvelopeInfo!!.unitPrice
            MAX_EXPAND_NUMBER = mPromoRedEnvelopeInfo!!.maxUser
            MIN_EXPAND_NUMBER = mPromoRedEnvelopeInfo!!.minUser
            currentExpandNumber = MIN_EXPAND_NUMBER
            mLink = mPromoRedEnvelopeInfo!!.link
            redEnvelopeNumberTv?.text = currentExpandNumber.toString()
            verifyExpandNumber()
        }
    }

    /**
     * Clamps currentExpandNumber into [MIN, MAX] and greys out a button at its limit. With min 100
     * and max 500, a count of 600 becomes 500 and the plus icon turns grey. Callers update the
     * number text after this call so the text shows the clamped value.
     */
    fun verifyExpandNumber(){
        if(currentExpandNumber <= MIN_EXPAND_NUMBER){
            currentExpandNumber = MIN_EXPAND_NUMBER
            minusIv?.setImageResource(R.drawable.packet_promotion_number_subtract_grey)
        }else{
            minusIv?.setImageResource(R.drawable.packet_promotion_number_subtract)
        }
        if(currentExpandNumber >= MAX_EXPAND_NUMBER){
            currentExpandNumber = MAX_EXPAND_NUMBER
            plusIv?.setImageResource(R.drawable.packet_promotion_number_add_grey)
        }else{
            plusIv?.setImageResource(R.drawable.packet_promotion_number_add)
        }
        try {
            // With a count of 300 and unitPrice 5, the button shows 1500. Any exception from
            // formatting, such as getString while detached, is dropped and the text stays as it
            // was.
            val total = currentExpandNumber * RATIO
            submitBtn?.text = getString(R.string.room_compere_red_envelope_expand_put_red_bag, total)
        }catch (e: Exception){}
    }


    private val clickListener = object: OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.minusIv -> {
                    // Steps by 100. With min 100, a count of 100 drops to 0, triggers the toast,
                    // and is then clamped back to 100.
                    currentExpandNumber -= DEFAULT_NUMBER
                    if (currentExpandNumber < MIN_EXPAND_NUMBER) {
                        ToastUtils.showText(R.string.room_compere_red_envelope_expand_number_min)
                    }
                    verifyExpandNumber()
                    redEnvelopeNumberTv?.text = currentExpandNumber.toString()
                }
                R.id.plusIv -> {
                    currentExpandNumber += DEFAULT_NUMBER
                    if (currentExpandNumber > MAX_EXPAND_NUMBER) {
                        ToastUtils.showText(R.string.room_compere_red_envelope_expand_number_max)
                    }
                    verifyExpandNumber()
                    redEnvelopeNumberTv?.text = currentExpandNumber.toString()
                }
                R.id.submitBtn -> {
                    // The count here has already been clamped by earlier clicks or by applied
                    // info.
                    callback?.onExpandSubmit(currentExpandNumber)
                }
                R.id.helperIcon->{
                    // Opens the help page only when info supplied a non-empty link.
                    if(!TextUtils.isEmpty(mLink)){
                        MainWebActivity.openPage(activity as Context?,mLink!!)
                    }
                }
            }
        }
    }

    /**
     * Before the view exists, this only stores the info, including null. Afterwards it applies
     * non-null info at once and resets the count to minUser. Null info is ignored once the view
     * exists.
     */
    fun setParameter(promoRedEnvelopeInfo: PromoRedEnvelopeInfo?) {
        if(viewCreated){
            if(promoRedEnvelopeInfo != null) {
                RATIO = promoRedEnvelopeInfo.unitPrice
                MAX_EXPAND_NUMBER = promoRedEnvelopeInfo.maxUser
                MIN_EXPAND_NUMBER = promoRedEnvelopeInfo.minUser
                currentExpandNumber = MIN_EXPAND_NUMBER
                mLink = promoRedEnvelopeInfo.link
                redEnvelopeNumberTv?.text = currentExpandNumber.toString()
                verifyExpandNumber()
            }
        }else{
            mPromoRedEnvelopeInfo = promoRedEnvelopeInfo
        }
    }


    companion object {
        /**
         * Step size that the plus and minus buttons add or subtract.
         */
        const val DEFAULT_NUMBER = 100
    }

    /**
     * Registers the receiver of the submitted count. A null callback makes submit do nothing.
     */
    fun set(callback: OnShowTopTipsCallback?) {
        this.callback = callback
    }


}
