/*
 * Shows a family's member list screen, built on the family transfer screen with the member list
 * model and presenter it supplies. Callers start it through open or getStartIntent, which put the
 * family id and a request flag into the intent extras. When member data arrives or the member
 * count changes, the title view is rewritten with the current and maximum counts. The back button
 * finishes the screen through onReceivedFinishInstructions.
 */
package com.pelnoren.chunk.controller.activity.family.member.list

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.activity.ComponentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferActivity
import com.pelnoren.chunk.model.family.FamilyMembersEntity
import com.pelnoren.party.R

class FamilyMemberListActivity : FamilyTransferActivity<FamilyMemberListContract.IPresenter, FamilyMemberListContract.IModel>(), FamilyMemberListContract.IView {

    companion object {

        /**
         * The family id is stored as a String so the "family_id" extra has the same type as in
         * getStartIntent; no chat group extras are set on this path.
         */
        fun open(context: Context, familyId: Int, isFromChat: Boolean = false) {
            val intent = Intent(context, FamilyMemberListActivity::class.java)
            intent.putExtra("family_id", familyId.toString())
            intent.putExtra("family_request_now", true)
            intent.putExtra("is_from_chat", isFromChat)
            context.startActivity(intent)
        }

        @JvmStatic
        fun getStartIntent(context: Context?, familyId: String?, groupId: String?, groupType: Int, isFromChat: Boolean = false): Intent? {
            context ?: return null
            val intent = Intent(context, FamilyMemberListActivity::class.java)
            intent.putExtra("family_id", familyId)
            intent.putExtra("family_request_now", true)
            intent.putExtra("is_from_chat", isFromChat)
            intent.putExtra("chat_group_type", groupType)
            intent.putExtra("chat_group_id", groupId)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }
    }

    /**
     * Looked up lazily, so findViewById runs on first use, after the layout from
     * provideLayoutResourceId has been set.
     */
    private val mFamilyMemberListTvTitleView by lazy {
        findViewById<TextView>(R.id.familyMemberList_tv_titleView)
    }

    override fun provideLayoutResourceId(): Int {
        return R.layout.layout_family_member_list
    }

    override fun initViews() {
        super.initViews()
        findViewById<View?>(R.id.familyMemberList_iv_titleBackView)?.setOnClickListener(mOnClickListener)
    }

    override fun provideModel(): FamilyMemberListContract.IModel {
        return FamilyMemberListModel()
    }

    override fun providePresenter(): FamilyMemberListContract.IPresenter {
        return FamilyMemberListPresenter()
    }

    override fun onReceivedFamilyMemberSuccess(isFirst: Boolean, membersEntity: FamilyMembersEntity) {
        super.onReceivedFamilyMemberSuccess(isFirst, membersEntity)
        mFamilyMemberListTvTitleView.apply {
            // A space string is put in front of the formatted count; the format resource gets the
            // current count and then the maximum, for example 12 and 50.
            val text = context.getString(R.string.space) + resources.getString(R.string.input_statistics_text, membersEntity.currentMemberNum, membersEntity.maxMemberNum)
            setText(text)
        }
    }

    override fun onReceivedFamilyMemberChanged(memberNum: Int, memberMaxNum: Int) {
        super.onReceivedFamilyMemberChanged(memberNum, memberMaxNum)
        mFamilyMemberListTvTitleView.apply {
            val text = context.getString(R.string.space) + resources.getString(R.string.input_statistics_text, memberNum, memberMaxNum)
            setText(text)
        }
    }

    /**
     * The back view is the only id handled; clicks from any other view do nothing.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.familyMemberList_iv_titleBackView -> {
                    onReceivedFinishInstructions()
                }
            }
        }
    }
}
