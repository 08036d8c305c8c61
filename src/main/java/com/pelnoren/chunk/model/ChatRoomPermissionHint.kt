/*
 * Holds a pair of resource ids for a permission hint's title and subtitle.
 */
package com.pelnoren.chunk.model

class ChatRoomPermissionHint(val titleResId: Int, val subTitleResId: Int)
