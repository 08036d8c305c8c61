/*
 * Shows a survey screen built from a SurveyFaqEntity passed in the "data" extra, listing its
 * questions in a RecyclerView through SurveyFaqAdapter. The adapter's callbacks re-run the
 * submit-button check on every answer change and switch the window's soft input mode when an
 * answer field gains focus. Touches outside the focused EditText close the keyboard and clear that
 * field's focus. Submit serializes the answered questions to JSON, Base64-encodes it and sends it
 * through SurveyFaqRequest, while skip only reports the skip. Both close the screen from the
 * request's finishAct callback, and back presses are swallowed.
 */
package com.pelnoren.chunk.controller.activity.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.Base64Utils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.adapter.survey.SurveyFaqAdapter
import com.pelnoren.chunk.model.survey.SurveyFaqEntity
import com.pelnoren.chunk.model.survey.SurveyFaqRequest
import com.pelnoren.chunk.model.survey.SurveyQuestionsEntity
import com.pelnoren.party.R
import org.json.JSONArray
import org.json.JSONObject

class SurveyFaqActivity : BaseActivity() {

    /**
     * Set by receiveParam from the "data" extra; initViews fills the title, questions and button
     * labels only when it is non-null.
     */
    private var entity: SurveyFaqEntity? = null
    private var mTvSurveyFaqTitle: BaseTextView? = null
    private var mRvSurveyFaqSubject: RecyclerView? = null
    private var mTvSurveyFaqSubmit: BaseTextView? = null
    private var mTvSurveyFaqSkip: BaseTextView? = null

    /**
     * Created on first access. Every answer change re-checks the submit button whatever isRange
     * is, and focusing an answer field switches to ADJUST_PAN with the keyboard visible so the
     * window pans to keep the field on screen.
     */
    private val mAdapter: SurveyFaqAdapter by lazy {
        SurveyFaqAdapter().apply {
            listener = object : SurveyFaqAdapter.IOnClickFaqListener {
                override fun onItemOperateClick(isRange: Boolean) {
                    checkBtnState()
                }

                override fun onItemEditFocus() {
                    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }

            }
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context?, entity: SurveyFaqEntity?) {
            if (null == context) {
                return
            }
            val intent = Intent(context, SurveyFaqActivity::class.java)
            intent.putExtra("data", entity)
            if (context is Activity) {
                context.startActivity(intent)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    override fun receiveParam() {
        // Without an entity there is nothing to show, so the screen closes at once.
        entity = intent?.getParcelableExtra("data")
        if (entity == null) {
            finish()
            return
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.activity_survey_faq_layout)

        mTvSurveyFaqTitle = findViewById(R.id.mTvSurveyFaqTitle)
        mRvSurveyFaqSubject = findViewById(R.id.mRvSurveyFaqSubject)
        mTvSurveyFaqSubmit = findViewById(R.id.mTvSurveyFaqSubmit)
        mTvSurveyFaqSkip = findViewById(R.id.mTvSurveyFaqSkip)
        // Submit gets no listener here; checkBtnState attaches one only while all required answers
        // are filled.
        mTvSurveyFaqSkip?.setOnClickListener(mOnBaseClickListener)

        //渐变色中间色 #bc3400   #c54201    #a22c00
        val colors =
            intArrayOf(Color.parseColor("#bc3400"), Color.parseColor("#c54201"), Color.parseColor("#a22c00"))
        // The gradient width comes from the current text, which is still the layout's text here,
        // and is measured again below once the entity title is set; the REPEAT tile mode repeats it past that width.
        setTextColorGradient(mTvSurveyFaqTitle, colors, floatArrayOf(0f, 0.5f, 1f))

        mRvSurveyFaqSubject?.adapter = mAdapter

        val mEntity: SurveyFaqEntity? = entity as? SurveyFaqEntity
        if (null != mEntity) {
            mTvSurveyFaqTitle?.text = mEntity?.title
            setTextColorGradient(mTvSurveyFaqTitle, colors, floatArrayOf(0f, 0.5f, 1f))
            mAdapter.setData(mEntity?.questions)
            // Runs after setData so the button already reflects any answers the entity arrives
            // with.
            checkBtnState()
            mTvSurveyFaqSubmit?.text = mEntity?.btnSubmit
            mTvSurveyFaqSkip?.text = mEntity?.btnSkip
        }
        // The screen starts with the keyboard hidden and the layout not resized; onItemEditFocus
        // and onCloseSoftKeyBoard switch this mode back and forth.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun initData() {
        SurveyFaqRequest().statSurveyLanguageShow(this)
    }

    /**
     * Back is swallowed, so the user can only leave through submit or skip.
     */
    override fun onBackPressed() {
        return
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the ACTION_DOWN of a touch is checked, and only when the base class allows it. The
        // close is posted 50 ms later, while super still dispatches this touch right away.
        if (isCloseSoftKeyboardInTouch(ev) && ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = this.currentFocus
            if (v != null && v.windowToken != null && v is EditText) {
                if (isShouldHideKeyboard(v, ev)) {
                    v.postDelayed({
                        SoftKeyboardUtils.closeSoftKeyBoard(this)
                        onCloseSoftKeyBoard(ev)
                    }, 50L)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * Builds the EditText's rectangle in window coordinates, adding the decor view's x offset but
     * subtracting its y offset, and returns true when the touch lies outside it. The edges count
     * as outside: for a field with left 100 and width 200, x = 150 is inside but x = 100 or 300 is
     * not.
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val decorViewLoc = IntArray(2)
            window.decorView.getLocationInWindow(decorViewLoc)
            val textViewLoc = intArrayOf(0, 0)
            v.getLocationInWindow(textViewLoc)
            val left = textViewLoc[0] + decorViewLoc[0]
            val top = textViewLoc[1] - decorViewLoc[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    private fun onCloseSoftKeyBoard(event: MotionEvent) {
        // Only a row from getRangePosition that is a bound SurveyFaqTextViewHolder loses focus. An
        // off-screen row gives a null holder, so nothing changes.
        val position: Int = mAdapter.getRangePosition()
        val viewHolder = mRvSurveyFaqSubject?.findViewHolderForAdapterPosition(position)
        if (viewHolder != null && viewHolder is SurveyFaqAdapter.SurveyFaqTextViewHolder) {
            (viewHolder as SurveyFaqAdapter.SurveyFaqTextViewHolder).clearFocus()
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    /**
     * The shader spans from 0 to the measured width of the current text, with colors placed by
     * positions (start, middle, end here). It stays on the paint until replaced, which is why the
     * title is re-measured after new text.
     */
    private fun setTextColorGradient(textView: TextView?, colors: IntArray, positions: FloatArray) {
        if (textView == null || textView?.context == null) {
            return
        }
        val str: String = textView?.text.toString()
        val bounds = Rect()
        textView?.paint?.getTextBounds(str, 0, str.length, bounds)
        val width = bounds.width()

        //渐变
        val gradient = LinearGradient(0f, 0f, width.toFloat(), 0f, colors, positions, Shader.TileMode.REPEAT)
        textView?.paint?.setShader(gradient)
        textView?.invalidate()
    }

    /**
     * Enables submit unless a non-null required question has a null or empty answer; an empty list
     * leaves it enabled. For example, with two required questions and one answered, flag becomes
     * false, the listener is removed and the grey background is shown.
     */
    internal fun checkBtnState() {
        var flag = true
        val listData: List<SurveyQuestionsEntity?> = mAdapter.getData()
        for (itemEntity in listData) {
            if (null == itemEntity) {
                continue
            }
            if (!itemEntity.isRequired()) {
                continue
            }
            if (itemEntity?.answer.isNullOrEmpty()) {
                flag = false
                break
            }
        }
        mTvSurveyFaqSubmit?.apply {
            setOnClickListener(if (flag) mOnBaseClickListener else null)
            background = if (flag) {
                ContextCompat.getDrawable(context, R.drawable.shape_gradient_ff8e43_to_ff583c_radius_20dp)
            } else {
                ContextCompat.getDrawable(context, R.drawable.shape_solid_15b_radius_20)
            }
        }
    }

    /**
     * Only answered questions are sent, each as an object with "id" and "answer"; with none
     * answered the array is empty and is still submitted.
     */
    private fun submit() {
        val answerJSonArray = JSONArray()
        for (itemData in mAdapter.getData()) {
            if (null == itemData) {
                continue
            }
            if (itemData.answer.isNullOrEmpty()) {
                continue
            }
            val objLanguageFaq = JSONObject()
            objLanguageFaq.put("id", itemData.id)
            objLanguageFaq.put("answer", itemData.answer)
            answerJSonArray?.put(objLanguageFaq)
        }
        // When Base64Utils returns null or an empty string, flag becomes true and the plain JSON
        // text is sent in place of the encoded one.
        var flag = false
        val base64String: String? =
            if (null != answerJSonArray) Base64Utils.encode(answerJSonArray!!.toString()) else {
                flag = true
                ""
            }
        if (flag || base64String.isNullOrEmpty()) {
            flag = true
        }
        // The screen toasts and closes only when the request calls finishAct; otherwise it stays
        // open with the answers intact.
        SurveyFaqRequest().submitSurveyLanguage(
            this,
            if (flag) {
                answerJSonArray.toString()
            } else {
                base64String
            },
            object : SurveyFaqRequest.ISurveyLanguageListener {
                override fun finishAct() {
                    ToastUtils.showText(R.string.surey_faq_success_hint)
                    finish()
                }
            })
    }

    /**
     * Shared by the skip button, which receives it in initViews, and by the submit button, which
     * gets it only from checkBtnState.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            when (view?.id) {
                R.id.mTvSurveyFaqSubmit -> {
                    submit()
                }
                R.id.mTvSurveyFaqSkip -> {
                    // Skip sends no answers; the screen closes only when the request calls
                    // finishAct.
                    SurveyFaqRequest().statSurveyLanguageSkip(this@SurveyFaqActivity, object :
                        SurveyFaqRequest.ISurveyLanguageListener {
                        override fun finishAct() {
                            finish()
                        }
                    })
                }
            }
        }
    }
}
