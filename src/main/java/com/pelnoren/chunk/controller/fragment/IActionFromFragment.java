/*
 * Declares the callbacks a fragment raises for a search and for hiding input.
 */
package com.pelnoren.chunk.controller.fragment;

public interface IActionFromFragment {


    @Deprecated
    boolean onSearch(boolean repeat,int mode);

    void onHideInput();
}
