/*
 * Holds one LiveData slot for a list-position cache so the value can outlive a configuration
 * change. It starts with no value.
 */
package com.pelnoren.chunk.controller.activity.chat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelnoren.chunk.model.ViewModelListPositionCache;

/**
 * 保存列表位置缓存的 ViewModel
 */
public class ChatDefaultViewModel extends ViewModel {

    private final MutableLiveData<ViewModelListPositionCache> positionData = new MutableLiveData<>();

    /**
     * Always returns the same instance, so every writer and observer shares one slot.
     */
    public MutableLiveData<ViewModelListPositionCache> getPositionData() {
        return positionData;
    }

}
