/*
 * Holds an image's rotation and whether it is flipped horizontally.
 */
package com.pelnoren.chunk.app.widget.image.entity

class ImageExifInfo(val rotation: Int, val flipHorizontal: Boolean) {
}
