package com.mc.render5;

/**
 * A consumer of rendered frames (a view, an encoder surface). The dispatchers call init once on
 * the render thread, setSize on size changes, then per frame prepare (make its surface current),
 * render and finish (present), and release when it is unbound.
 */
public abstract class BaseRenderer<T extends Frame> {

    public abstract boolean init();

    public abstract void setSize(int width, int height);

    public void prepare() {
    }

    public abstract void render(T frame);

    public void finish() {
    }

    public abstract void release();

    /**
     * Presents an empty frame.
     */
    public void consumeEmpty() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public final void makeCurrent() {
        prepare();
    }

    public final void draw(T frame) {
        render(frame);
    }

    public final void swapBuffers() {
        finish();
    }
}
