/*
 * Keeps the selected home-page tab index in a ViewModel so it survives configuration changes. It
 * reads as 0 until a tab is set.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomePageCacheModel extends ViewModel {

    private final MutableLiveData<Integer> selectTab = new MutableLiveData<>();

    public int getSelectTab(){
        Integer value = selectTab.getValue();
        return value == null ? 0 : value;
    }

    public void setSelectTab(int index){
        // setValue must be called on the main thread.
        selectTab.setValue(index);
    }

}
