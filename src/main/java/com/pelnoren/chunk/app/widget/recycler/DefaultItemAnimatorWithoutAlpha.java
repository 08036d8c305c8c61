package com.pelnoren.chunk.app.widget.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * DefaultItemAnimator without the cross-fade of changed items, so an updated item does not blink.
 */
public class DefaultItemAnimatorWithoutAlpha extends DefaultItemAnimator {

    public DefaultItemAnimatorWithoutAlpha() {
        setSupportsChangeAnimations(false);
    }
}
