/*
 * Builds and starts the member search screen for a family. It puts the family id, the optional
 * chat group id and a few flags into an Intent. Search behaviour comes from the transfer-search
 * base class, which is given the member-search presenter and model supplied here.
 */
package com.pelnoren.chunk.controller.activity.family.member.search

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import com.pelnoren.chunk.controller.activity.family.member.search.FamilyMemberSearchContract.IModel
import com.pelnoren.chunk.controller.activity.family.member.search.FamilyMemberSearchContract.IPresenter
import com.pelnoren.chunk.controller.activity.family.member.search.FamilyMemberSearchContract.IView
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferSearchActivity

/**
 * 家族的搜索成员界面
 */
class FamilyMemberSearchActivity : FamilyTransferSearchActivity<IPresenter, IModel>(), IView {

    companion object {

        /**
         * When a launcher is given, the screen starts through it so a result can come back.
         * Otherwise startActivity starts it and returns nothing. A context that is not a
         * ComponentActivity, such as an application context, gets FLAG_ACTIVITY_NEW_TASK, because
         * starting an activity from outside an activity requires that flag.
         */
        fun open(
            context: Context,
            familyId: String,
            groupId: String?,
            activityLauncher: ActivityResultLauncher<Intent>?,
            isFromChat: Boolean = false
        ) {
            val intent = Intent(context, FamilyMemberSearchActivity::class.java)
            intent.putExtra("family_id", familyId)
            // groupId may be null, in which case the chat_group_id extra holds null.
            intent.putExtra("chat_group_id", groupId)
            // This entry point always sets family_request_now to false.
            intent.putExtra("family_request_now", false)
            intent.putExtra("is_from_chat", isFromChat)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (activityLauncher == null) {
                context.startActivity(intent)
            } else {
                activityLauncher.launch(intent)
            }
        }
    }

    /**
     * Supplies the member-search presenter to the generic base class.
     */
    override fun providePresenter(): IPresenter = FamilyMemberSearchPresenter()

    /**
     * Supplies the member-search model to the generic base class.
     */
    override fun provideModel(): IModel = FamilyMemberSearchModel()
}
