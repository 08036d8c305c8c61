/*
 * Declares a single callback for a tap on a previewed photo.
 */
package com.pelnoren.chunk.controller.album.listener

interface OnPreviewListener {

    fun onPhotoTap()
}
