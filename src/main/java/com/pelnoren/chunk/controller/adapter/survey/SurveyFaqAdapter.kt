/*
 * Shows a list of survey questions where each row is either a range question, drawn as a row of
 * tappable options by a nested SurveyFaqOptionAdapter, or a free-text question, drawn as an
 * editable field. getItemViewType picks the row kind from isRange(), and onCreateViewHolder and
 * onBindViewHolder follow that choice. Answers go straight back into the SurveyQuestionsEntity
 * objects: the text row stores each edit, and the option adapter stores the tapped option. Both
 * row kinds report changes through onItemOperateClick(isRange), and touching a text field also
 * calls onItemEditFocus.
 */
package com.pelnoren.chunk.controller.adapter.survey

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.widget.edittext.ScrollViewEditText
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.survey.SurveyQuestionsEntity
import com.pelnoren.party.R

class SurveyFaqAdapter  : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

  /**
   * Holders read this value when they are bound, so rows bound before it is set keep the old value
   * until they are bound again.
   */
  var listener:IOnClickFaqListener? = null

  interface IOnClickFaqListener {
    fun onItemOperateClick(isRange:Boolean)
    fun onItemEditFocus()
  }

  private val mDatas = ArrayList<SurveyQuestionsEntity>()

  /**
   * Copies the given list into mDatas, and a null list just clears it; the count is read before
   * clearing so notify gets the size from before the change.
   */
  fun setData(list:MutableList<SurveyQuestionsEntity>?) {
    val itemCount = itemCount
    mDatas.clear()
    if (list != null)
      mDatas.addAll(list)
    notify(itemCount)
  }

  /**
   * Returns the backing list itself, so changes made to it skip notify.
   */
  fun getData() : ArrayList<SurveyQuestionsEntity> {
    return mDatas
  }

  // Index of the last non-range question, or -1 if there is none.
  fun getRangePosition(): Int {
    var position = -1
    // A null entry is never counted, since null == false is false; for [range, text, range, text]
    // the result is 3.
    mDatas.forEachIndexed { index, surveyQuestionsEntity ->
      if (surveyQuestionsEntity?.isRange() == false){
        position  = index
      }
    }
    return position
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view: View
    val holder: RecyclerView.ViewHolder
    // Any viewType other than range_type gets the text layout and holder.
    if (viewType == range_type) {
      view = inflater.inflate(R.layout.item_survey_faq_range_layout, parent, false)
      holder = SurveyFaqRangeViewHolder(view)
    }
    else {
      view = inflater.inflate(R.layout.item_survey_faq_text_layout, parent, false)
      holder = SurveyFaqTextViewHolder(view)
    }
    return holder
  }

  override fun getItemCount(): Int {
    return mDatas.size
  }

  override fun getItemViewType(position: Int): Int {
    val entity = mDatas[position]
    // A null entity is treated as a text row.
    return if (entity?.isRange() == true) range_type else text_type
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is SurveyFaqRangeViewHolder ->
        holder.onBindUI(mDatas[position], listener)
      is SurveyFaqTextViewHolder ->
        holder.onBindUI(mDatas[position], listener)
    }
  }

  class SurveyFaqRangeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mTvSurveyFaqSubject:BaseTextView = itemView.findViewById(R.id.mTvSurveyFaqSubject)
    private val mRvSurveyFaqOptions:RecyclerView = itemView.findViewById(R.id.mRvSurveyFaqOptions)
    private val mTvSurveyFaqDesc:BaseTextView = itemView.findViewById(R.id.mTvSurveyFaqDesc)

    /**
     * Each range holder keeps one option adapter and reuses it for every question it is bound to,
     * so its callback is wired only once, in init.
     */
    private val mAdapter = SurveyFaqOptionAdapter()

    private var faqListener:IOnClickFaqListener? = null

    init {
      mAdapter.listener = object : SurveyFaqOptionAdapter.IOnClickListener{
        override fun onItemRangeClick(entity: SurveyQuestionsEntity?, description: String?) {
          // Shows the tapped option's description as the row's note, then tells the parent a range
          // answer changed.
          mTvSurveyFaqDesc.text = description
          faqListener?.onItemOperateClick(true)
        }
      }
    }

    fun onBindUI(data:SurveyQuestionsEntity?,listener:IOnClickFaqListener?) {
      // The listener is stored before the null check, so a row bound with null data still drops
      // its old listener.
      faqListener = listener
      if (data == null)
        return
      mTvSurveyFaqSubject.text = data.getTitle()
      mRvSurveyFaqOptions.adapter = mAdapter
      val options = data.getOptions()
      // The first option's selectPosition is used as an index into the options; with -1 or an
      // out-of-range value getOrNull gives null and the note is cleared, while selectPosition 2
      // shows options[2].description.
      mTvSurveyFaqDesc.text = options?.getOrNull(options.firstOrNull()?.selectPosition ?: -1)?.description
      mAdapter.setData(data)
    }
  }

  class SurveyFaqTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mTvSurveyFaqSubject: BaseTextView = itemView.findViewById(R.id.mTvSurveyFaqSubject)
    private val mEtSurveyFaqSubject:ScrollViewEditText = itemView.findViewById(R.id.mEtSurveyFaqSubject)

    var faqListener:IOnClickFaqListener? = null

    private var mTextWatcher: TextWatcher? = null

    fun clearFocus(){
      if (mEtSurveyFaqSubject.hasFocus()){
        mEtSurveyFaqSubject.clearFocus()
      }
    }

    fun onBindUI(data:SurveyQuestionsEntity?, listener:IOnClickFaqListener?) {
      faqListener = listener
      if (data == null)
        return
      mTvSurveyFaqSubject.text = data.getTitle()
      mEtSurveyFaqSubject.setHint(data.getDescription())
      // Returning false lets the EditText still handle the touch itself, for example to place the
      // cursor.
      mEtSurveyFaqSubject.setOnTouchListener { view, motionEvent ->
        view.requestFocus()
        faqListener?.onItemEditFocus()
        false
      }
      // The previous watcher must be removed before setText; otherwise filling a recycled row
      // would write this text into the old question's answer and fire onItemOperateClick.
      mTextWatcher?.let { mEtSurveyFaqSubject.removeTextChangedListener(it) }
      mEtSurveyFaqSubject.setText(data.answer)
      mEtSurveyFaqSubject.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
          // Every change, including each keystroke, overwrites the entity's answer at once.
          data.answer = editable?.toString()
          faqListener?.onItemOperateClick(false)
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }
      }.also { mTextWatcher = it })
    }
  }

  companion object{
    /**
     * The two values only need to differ, because getItemViewType returns one and
     * onCreateViewHolder compares against range_type.
     */
    const val range_type = 1
    const val text_type = 2
  }
}
