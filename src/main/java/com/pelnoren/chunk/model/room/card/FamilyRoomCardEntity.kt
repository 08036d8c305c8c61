/*
 * Immutable value pairing an effect id with its background box and effect URLs.
 */
package com.pelnoren.chunk.model.room.card

internal data class FamilyRoomCardEntity(
    val effectId: Int,
    val backgroundBoxUrl: String?,
    val effectUrl: String?
)
