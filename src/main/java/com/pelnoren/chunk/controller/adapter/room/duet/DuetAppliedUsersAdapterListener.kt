/*
 * Callbacks for a tap on an applied user's avatar or agree button, each receiving that user.
 */
package com.pelnoren.chunk.controller.adapter.room.duet

import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity

interface DuetAppliedUsersAdapterListener {
    fun onUserAvatarClicked(user:DuetAppliedUserEntity)
    fun onAgreeUserApplyClicked(user: DuetAppliedUserEntity)
}
