/*
 * Blocks a user in two steps: addBlackList asks for confirmation, and only the confirm button runs
 * add, which sends the block request and, in its callback, optionally shows a success dialog
 * before notifying the listener. The SOURCE_ constants are source strings passed along with the
 * request.
 */
package com.pelnoren.chunk.controller.manage

import android.app.Activity
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.model.user.UserInformationData
import com.pelnoren.party.R

/**
 * package: com.pelnoren.chunk.controller.manage
 * describe: 黑名单管理
 */
class BlackListManager {

    companion object {
        //【来源】黑名单页面
        const val SOURCE_BLACKLIST = "blackList"
        //【来源】黑名单查询页面
        const val SOURCE_BLACKLIST_SEARCH = "blackListSearch"
        //【来源】用户好友资料数据
        const val SOURCE_CHAT_DETAIL = "chat_detail"
        //【来源】用户粉丝列表页面
        const val SOURCE_USER_FANS = "userFans"
        //【来源】用户个人主页
        const val SOURCE_USER_HOMEPAGE = "userHomePage"
        //【来源】聊天菜单
        const val SOURCE_USER_PANEL = "userPanel"
    }

    public fun addBlackList(act: Activity, source: String?=null, userId: Int, showSuccessHintDialog: Boolean?=true, listener: UserInformationData.IBlackListener?) {
        // Skips the dialog when the activity is finishing or destroyed, so no window is shown for
        // a dead activity; in that case the listener hears nothing.
        if (!act.isFinishing && !act.isDestroyed) {
            DialogHint.make(
                DialogConfig.Type.Cancelable,
                act,
                R.string.user_block_confirm_content,
                R.string.confirm,
                {
                    add(act, userId, source, showSuccessHintDialog, listener)
                },
                R.string.cancel,
                null).title(R.string.user_block_confirm_title).redefineSureTextColor(R.color.design_main_v2).show()
        }
    }
    private fun add(act: Activity, userId: Int, source: String?=null, showSuccessHintDialog: Boolean?=true, listener: UserInformationData.IBlackListener?) {
        // The success hint is shown before the listener gets blockRelation; a null
        // showSuccessHintDialog counts as false here, so only true, the default, shows the hint.
        UserInformationData(act).blackAdd(userId, source) { blockRelation ->
            if (showSuccessHintDialog == true) showAddBlackListSuccessHint(act)

            listener?.onBlackSuccess(blockRelation)
        }
    }

    /**
     * 添加黑名单成功提示框
     */
    public fun showAddBlackListSuccessHint(act: Activity, hintAction: HintAction? = null) {
        // Same lifecycle guard as addBlackList; hintAction, if given, is handed to the dialog
        // together with the confirm button.
        if (!act.isFinishing && !act.isDestroyed) {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, act,
                R.string.add_black_list_success_hint,
                R.string.confirm,
                hintAction).title(R.string.add_black_list_success_title).redefineSureTextColor(R.color.design_main_v2).show()
        }
    }

}
