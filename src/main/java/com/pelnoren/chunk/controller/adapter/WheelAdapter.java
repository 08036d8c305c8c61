/*
 * Contract giving a wheel its item strings by index, their count and maximum length.
 */
package com.pelnoren.chunk.controller.adapter;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
