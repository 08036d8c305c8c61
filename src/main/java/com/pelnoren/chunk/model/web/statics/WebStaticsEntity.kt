/*
 * Immutable record of one web statics entry, with version defaulting to -1.
 */
package com.pelnoren.chunk.model.web.statics

data class WebStaticsEntity(
        val id: Int,
        val name: String?,
        val url: String?,
        val resource: String?,
        val version: Long = -1L,
)
