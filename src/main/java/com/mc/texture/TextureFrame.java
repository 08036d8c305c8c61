/*
 * Abstract BitmapResource subtype with no members of its own, used as the frame type that the
 * texture renderer selects and uploads.
 */
package com.mc.texture;

import com.mc.cache.BitmapResource;

public abstract class TextureFrame extends BitmapResource {

}
