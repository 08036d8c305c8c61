/*
 * After a successful remote delete, removes the same account from local history and reloads the
 * history list; failures are ignored.
 */
package com.pelnoren.chunk.controller.activity.login

import com.pelnoren.chunk.model.user.HistoryLoginAccountEntity
import com.pelnoren.chunk.model.user.LoginHistoriesRequest

class LoginHistoryDeleteCallback(
        private val loginHistoriesRequest: LoginHistoriesRequest,
        private val account: Any,
        private val activity: LoginActivity) : LoginHistoriesRequest.IDelLoginHistoryCallback {
    override fun onSuccess() {
        // The account must be a HistoryLoginAccountEntity, or this cast throws.
        this.loginHistoriesRequest.requestDelLocalLoginHistory(this.account as HistoryLoginAccountEntity)
        activity.initHistoryLogin(false)
    }

    override fun onFailed(errno: Int, errMsg: String) {}
}
