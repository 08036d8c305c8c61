/*
 * Empty account model; the presenter reads balances from the user config instead.
 */
package com.pelnoren.chunk.controller.activity.users.myaccount

class UserAccountModel : UserAccountContract.IModel {
}
