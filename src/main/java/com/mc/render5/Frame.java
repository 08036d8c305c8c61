/*
 * Declares a frame that can report whether it is valid and can be recycled.
 */
package com.mc.render5;

public abstract class Frame {

    public abstract boolean isValid();

    public abstract void recycle();
}
