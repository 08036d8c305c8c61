/*
 * Handle from a bind call: checks or undoes that binding.
 */
package com.pelnoren.chunk.app.tools.binding;

public interface DataBindingSubscription {

    boolean hasUnbind();

    void unbind();

}
