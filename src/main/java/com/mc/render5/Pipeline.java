/*
 * Declares a stage that is started, processes frames of type T, is stopped, and reports whether it
 * is ready.
 */
package com.mc.render5;

public abstract class Pipeline<T extends Frame> {

    public abstract void start();

    public abstract void process(T frame);

    public abstract void stop();

    public abstract boolean isReady();
}
