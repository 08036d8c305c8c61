/*
 * Defines a component that exposes a root view, can hide it, and is told before being added or
 * removed.
 */
package com.pelnoren.chunk.controller.activity.mood.edit;

import android.view.View;

public interface MoodEditComponentHolder {

    View getRootView();

    void onWillAdd();

    void onWillRemove();

    void rootViewHide();
}
