/*
 * A loadable resource: buffer() loads it and reports success, and release() frees it.
 */
package com.mc.cache;

public abstract class ResourceBuffer {

    public abstract boolean buffer();

    public abstract void release();

}
