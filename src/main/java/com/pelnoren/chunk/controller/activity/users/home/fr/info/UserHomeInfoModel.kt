/*
 * An empty model that satisfies the contract; the presenter makes no model calls.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.info

class UserHomeInfoModel: UserHomeInfoContract.IModel
