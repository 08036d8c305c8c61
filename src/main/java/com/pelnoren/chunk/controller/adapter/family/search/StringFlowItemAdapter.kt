/*
 * Supplies keyword chips to a flow layout from a list of keyword entries that carry update times.
 * setData copies and sorts entries newest first, addData moves a keyword to the front, and
 * removeDataLat drops the last entry. getView builds or reuses a TextView and tags it with the
 * keyword. A shared click listener passes that tag to the registered selection listener. Entries
 * convert to and from JSON.
 */
package com.pelnoren.chunk.controller.adapter.family.search

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.controller.adapter.users.info.UserInfoInterestTagsGenerator
import java.util.Collections
import org.json.JSONObject

class StringFlowItemAdapter: SingleTypeFlowLayout.BaseFlowItemAdapter() {

    private var mItemPaddingDp: Float = 15f
    private var mItemHeightDp: Float = 30f
    private var mItemTextSize: Int = 12
    private var mGenerator: UserInfoInterestTagsGenerator? = null

    private var mList: ArrayList<StringKeywordEntity>? = null

    private var mItemSelectedListener:OnItemSelectedListener?=null

    //item点击事件（统一回调数据）
    private val mOnClickListener = object :OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            // The tag set in getView holds the keyword text; views with any other tag type are
            // ignored.
            val tag = v?.tag
            if (tag is String) {
                mItemSelectedListener?.onItemSelect(tag)
            }
        }
    }



    override fun getView(convertView: View?, position: Int, parent: ViewGroup?): View {

        val item = getItem(position)
        val text: String = item?.keyword ?: ""

        val mTextView: TextView
        if(convertView == null){
            // The generator is built once, on the first new view, with pixel sizes converted from
            // the dp fields, and is reused after that.
            if(mGenerator == null){
                val paddingLeft = DipPxConversion.dip2px(mItemPaddingDp)
                mGenerator = UserInfoInterestTagsGenerator(DipPxConversion.dip2px(mItemHeightDp),paddingLeft,paddingLeft)
            }
            mTextView = mGenerator!!.generateAccompanySearchHistoryTag(parent?.context, mItemTextSize, text)
        }else{
            // Reused views are assumed to be the TextViews the generator produced, so only the
            // text changes.
            mTextView = convertView as TextView
            mTextView.setText(text)
        }
        // Tagging the view with its text is what lets the shared click listener report the keyword
        // without looking up the position.
        mTextView.setTag(text)
        mTextView.setOnClickListener(mOnClickListener)
        return mTextView
    }

    override fun getCount(): Int {
        return mList?.size ?: 0
    }

    private fun getItem(position:Int):StringKeywordEntity?{
        // Returns null only when no list was ever set; an out-of-range position throws from
        // ArrayList.get.
        return mList?.get(position)
    }


    /**
     * 监听item的选中回调
     */
    fun setOnItemSelectedListener(listener: OnItemSelectedListener){
        mItemSelectedListener = listener
    }

    /**
     * item选中时的回调
     */
    interface OnItemSelectedListener {
        /**
         * 返回选择项的文字
         */
        fun onItemSelect(keyword: String)
    }

    private val hostComparator = Comparator<StringKeywordEntity>{ p0, p1 ->
        //按时间 DESC
        val dif: Long = p1.updateTime - p0.updateTime
        if(dif == 0L){
            0
        }else{
            if(dif > 0L) 1 else -1
        }
    }

    fun setData(list: List<StringKeywordEntity>){
        mList?.clear()
        // Copying means the caller's list is neither sorted in place nor shared with the adapter.
        val localList = ArrayList<StringKeywordEntity>(list)
        Collections.sort(localList, hostComparator)
        mList = localList
        notifyDataSetChanged()
    }

    fun removeData() {
        // The count is read before clearing so a refresh happens only when something was removed.
        val count = count
        mList?.clear()
        if (count > 0) {
            notifyDataSetChanged()
        }
    }

    fun addData(entity: StringKeywordEntity){
        if(mList == null){
            mList = arrayListOf(entity)
        } else {
            // Only the first matching keyword is removed, and the loop breaks right after, so the
            // iterator is not used after the list changes.
            for (ste in mList!!){
                if(TextUtils.equals(ste.keyword, entity.keyword)){
                    mList!!.remove(ste)
                    break
                }
            }
            // The new entry always goes to the front, whatever its updateTime.
            mList!!.add(0, entity)
        }
        notifyDataSetChanged()
    }

    fun removeDataLat(needNotify: Boolean){
        if(mList != null && mList!!.size > 0) {
            // After setData this drops the entry with the oldest time.
            mList!!.removeLast()
        }
        // Passing false lets callers remove several entries and refresh once.
        if(needNotify) {
            notifyDataSetChanged()
        }
    }

    /**
     * 搜索内容实体
     */
    data class StringKeywordEntity(
            /**
             * 搜索内容
             */
            val keyword: String,
            /**
             * 时间
             */
            val updateTime: Long){

        /**
         * A missing keyword becomes an empty string, and a missing updateTime becomes 0.
         */
        constructor(jsonObject: JSONObject): this(getKeywordFromJson(jsonObject), getUpdateTimeFromJson(jsonObject))

        companion object {


            @JvmStatic
            fun getKeywordFromJson(jsonObject: JSONObject): String{
                return jsonObject.optString("keyword", "")
            }

            @JvmStatic
            fun getUpdateTimeFromJson(jsonObject: JSONObject): Long{
                return jsonObject.optLong("updateTime", 0L)
            }

            @JvmStatic
            fun updateTimeToJson(jsonObject: JSONObject, updateTime: Long){
                jsonObject.putOpt("updateTime", updateTime)
            }

        }

        fun toJsonObject(): JSONObject{
            val value = JSONObject()
            // Uses the same keys the JSON constructor reads, so both fields survive a round trip.
            value.put("keyword", keyword)
            value.put("updateTime", updateTime)
            return value
        }
    }
}
