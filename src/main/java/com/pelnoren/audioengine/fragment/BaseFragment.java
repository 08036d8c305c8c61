package com.pelnoren.audioengine.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 调音参数页基类
 * A subclass inflates its root view first and then calls super.onCreateView, which runs
 * initData, initViews and initViewsData in that order.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        initViews();
        initViewsData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // 初始化数据
    public abstract void initData();

    // 初始化控件
    public abstract void initViews();

    // 控件填充数据
    public abstract void initViewsData();
}
