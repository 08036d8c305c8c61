/*
 * Gives each model a single setter for its typed callback.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.frame.mvp;

public interface BaseModel<T> {

    void setCallback(T callback);
}
